/*
 * Shows a cancelable full-screen dialog that grants a welcome-back boost and reports how far a
 * streak has progressed toward its milestone. canShowForBoost lets a caller check beforehand that
 * the boost is a streak boost with a milestone and at least one rounded day of progress.
 * getInstance stores both boosts as arguments, and onCreateView then inflates the layout and runs
 * parseArgs, findViews and updateForBoost in that order. getDaysProgress turns the boost's
 * percentage progress into a day count for the body text, while the milestone and the streak
 * points fill the footer. The button activates only the welcome boost and closes the dialog.
 */
package com.alrarel.browser.dialogs.streaks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.dialogs.BaseAlrarelDialogFragment;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.base.Log;

public class StreakRewardProgressModal extends BaseAlrarelDialogFragment {
    /**
     * Log tag used when the milestone is missing.
     */
    private static final String TAG = StreakRewardProgressModal.class.getSimpleName();

    private static final String POINT_BOOST = "point_boost";
    private static final String WELCOME_BOOST = "welcome_boost";

    private Button ctaButton;
    private TextView headerText;
    private TextView bodyText;
    private TextView footerText;
    /**
     * Streak boost that supplies the milestone, the progress and the points shown in the footer.
     * This class never activates it.
     */
    private PointBoost boost;
    /**
     * Welcome boost shown in the header and on the button. It is the only boost the button
     * activates.
     */
    private PointBoost welcomeBack;


    /**
     * Does no checks on the boosts. canShowForBoost is the separate test.
     */
    public static StreakRewardProgressModal getInstance(PointBoost boost, PointBoost welcomeBoost) {
        Bundle args = new Bundle();
        args.putSerializable(POINT_BOOST, boost);
        args.putSerializable(WELCOME_BOOST, welcomeBoost);
        StreakRewardProgressModal dialog = new StreakRewardProgressModal();
        dialog.setArguments(args);
        return dialog;
    }

    public static boolean canShowForBoost(PointBoost boost) {
        // Example: a milestone of 7 with 5 percent progress gives 0.35, which rounds to 0 days, so
        // this returns false.
        return boost.isStreakBoost() && boost.getMilestone() != null && getDaysProgress(boost) != 0;
    }

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 = STYLE_NORMAL
        setStyle(0, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modal_streak_reward_progress, container);
        parseArgs();
        // Unlike the completion modal, back presses and outside taps may close this one.
        setCancelable(true);
        findViews(view);
        updateForBoost();
        return view;
    }

    private void parseArgs() {
        Bundle args = getArguments();

        // Without arguments or either boost the dialog closes. State loss is allowed because this
        // can run after state has been saved.
        if (args == null) {
            dismissAllowingStateLoss();
            return;
        }

        boost = (PointBoost) args.getSerializable(POINT_BOOST);
        if (boost == null) {
            dismissAllowingStateLoss();
            return;
        }

        welcomeBack = (PointBoost) args.getSerializable(WELCOME_BOOST);
        if (welcomeBack == null) {
            dismissAllowingStateLoss();
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the window to fill the screen once it exists in onStart.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
    //endregion

    private void findViews(View view) {
        ctaButton = (Button) view.findViewById(R.id.modal_streak_reward_progress_button);
        headerText = (TextView) view.findViewById(R.id.modal_streak_reward_progress_title);
        bodyText = (TextView) view.findViewById(R.id.modal_streak_reward_progress_body);
        footerText = (TextView) view.findViewById(R.id.modal_streak_reward_progress_footer);
    }

    /**
     * Turns percent progress into whole days, rounding half up. A milestone of 7 with 43 percent
     * gives 7 * 43 / 100 = 3.01, so 3 days; 50 percent gives 3.5, so 4 days.
     */
    private static int getDaysProgress(PointBoost boost) {
        Number milestone = boost.getMilestone();

        if (milestone == null) {
            // No milestone gives 0 days, which canShowForBoost treats as not showable.
            return 0;
        }

        int percentProgress = boost.getProgress();
        // Dividing by 100d keeps the fraction until rounding. Math.round on a double returns a
        // long, so the result is cast back to int.
        return (int) Math.round(milestone.intValue() * percentProgress / 100d);
    }

    private void updateForBoost() {
        Number milestone = boost.getMilestone();
        // With no milestone the footer can't be filled, so the problem is logged and the dialog
        // closes.
        if (milestone == null) {
            Log.w(TAG, "Failed to get milestone for boost " + boost);
            dismissAllowingStateLoss();
            return;
        }

        int totalStreakDays = milestone.intValue();
        int progressStreakDays = getDaysProgress(boost);

        String welcomePointsText = getResources().getQuantityString(
                R.plurals.plus_x_points, welcomeBack.getPointValue(),
                StringUtils.formatPointsText(welcomeBack.getPointValue()));
        String streakPointsText = getResources().getQuantityString(
                R.plurals.plus_x_points, boost.getPointValue(),
                StringUtils.formatPointsText(boost.getPointValue()));

        SpannableStringBuilder titleSSB = new SpannableStringBuilder();
        titleSSB.append(welcomeBack.getLabelTranslation());
        // The bold span covers only the label, from index 0 to the label's length.
        titleSSB.setSpan (new StyleSpan(Typeface.BOLD), 0, welcomeBack.getLabelTranslation().length(), 0);
        titleSSB.append(" ");
        titleSSB.append(welcomePointsText);
        headerText.setText(titleSSB);

        // The progressed day count is both the plural quantity and the number shown.
        String body = getResources().getQuantityString(R.plurals.x_days_in_a_row, progressStreakDays, progressStreakDays);
        bodyText.setText(body);

        // The plural form is chosen by the total milestone days. The arguments are that day count
        // and the streak points text, and the result is parsed as HTML.
        String footer = getResources().getQuantityString(R.plurals.return_x_days_in_a_row, totalStreakDays, totalStreakDays, streakPointsText);
        footerText.setText(StringUtils.fromHtmlCompat(footer));

        // The button shows only the welcome points, which matches what onButtonClicked activates.
        ctaButton.setText(getResources().getQuantityString(R.plurals.collect_x_points, welcomeBack.getPointValue(), StringUtils.formatPointsText(welcomeBack.getPointValue())));
        ctaButton.setOnClickListener(this::onButtonClicked);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Counts a shown event each time the dialog is shown.
        super.onShow(dialogInterface);
        // Analytics
        CounterClient.count(TrackingStrings.STREAKS, TrackingStrings.PROGRESS_MODAL, TrackingStrings.SHOWN);
    }

    private void onButtonClicked(View view) {
        CounterClient.count(TrackingStrings.STREAKS, TrackingStrings.PROGRESS_MODAL, TrackingStrings.CLICK);
        // Activates only the welcome boost, with an empty callback, and closes without waiting.
        PointBoostManager.activateBoost(welcomeBack, () -> {});
        dismissAllowingStateLoss();
    }
}
