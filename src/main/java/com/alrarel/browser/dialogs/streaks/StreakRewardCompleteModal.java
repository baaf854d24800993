/*
 * Shows a full-screen, non-cancelable reward for reaching a streak milestone together with a
 * welcome-back boost, and activates both boosts from its button. getInstance rejects non-streak
 * boosts and stores the two boosts as serialized arguments. onCreateView inflates the layout and
 * then runs parseArgs, findViews and updateForBoost in that order, because updateForBoost needs
 * both the boosts and the views. Header, body, footer and button text come from plural and string
 * resources, filled with the milestone, the point values and the welcome label. A click counts the
 * event, activates the streak boost with a callback that activates the welcome boost, and
 * dismisses.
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

public class StreakRewardCompleteModal extends BaseAlrarelDialogFragment {
    /**
     * Log tag used when the milestone is missing.
     */
    public static final String TAG = StreakRewardCompleteModal.class.getSimpleName();

    private static final String POINT_BOOST = "point_boost";
    private static final String WELCOME_BOOST = "welcome_boost";

    private Button ctaButton;
    private TextView headerText;
    private TextView bodyText;
    private TextView footerText;
    /**
     * Streak boost whose milestone and points fill the header. Set by parseArgs.
     */
    private PointBoost boost;
    /**
     * Welcome boost whose label and points fill the body. Its points are also added into the
     * button total.
     */
    private PointBoost welcomeBoost;


    public static StreakRewardCompleteModal getInstance(PointBoost boost, PointBoost welcomeBoost) {
        // Throwing here, at creation, keeps a non-streak boost from ever reaching the dialog.
        if (!boost.isStreakBoost()) {
            throw new RuntimeException("Streak dialog only valid for streak boosts, not " + boost);
        }
        Bundle args = new Bundle();
        args.putSerializable(POINT_BOOST, boost);
        args.putSerializable(WELCOME_BOOST, welcomeBoost);
        StreakRewardCompleteModal dialog = new StreakRewardCompleteModal();
        dialog.setArguments(args);
        return dialog;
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
        View view = inflater.inflate(R.layout.modal_streak_reward_complete, container);
        parseArgs();
        findViews(view);
        // Back presses and outside taps can't close this dialog, so the button is the normal way
        // out and the only place the boosts are activated.
        setCancelable(false);
        updateForBoost();
        return view;
    }

    private void parseArgs() {
        Bundle args = getArguments();

        // Without arguments there are no boosts to show, so the dialog closes. State loss is
        // allowed because this can run after state has been saved.
        if (args == null) {
            dismissAllowingStateLoss();
            return;
        }

        boost = (PointBoost) args.getSerializable(POINT_BOOST);
        welcomeBoost = (PointBoost) args.getSerializable(WELCOME_BOOST);
        if (boost == null || welcomeBoost == null) {
            dismissAllowingStateLoss();
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the window to fill the screen. This happens in onStart because the dialog's
        // window exists by then.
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
        ctaButton = (Button) view.findViewById(R.id.modal_streak_reward_complete_button);
        headerText = (TextView) view.findViewById(R.id.modal_streak_reward_complete_title);
        bodyText = (TextView) view.findViewById(R.id.modal_streak_reward_complete_body);
        footerText = (TextView) view.findViewById(R.id.modal_streak_reward_complete_footer);
    }

    private void updateForBoost() {
        Number milestone = boost.getMilestone();
        // A streak boost with no milestone can't fill the day count, so the problem is logged and
        // the dialog closes.
        if (milestone == null) {
            Log.w(TAG, "Failed to get milestone for boost " + boost);
            dismissAllowingStateLoss();
            return;
        }

        // The milestone is both the plural quantity and the inserted number: a milestone of 7
        // selects the plural form for 7 and inserts 7.
        String daysInARow = getResources().getQuantityString(R.plurals.x_days_in_a_row, milestone.intValue(), milestone.intValue());

        // The raw point value picks the plural form, while the displayed number is the formatted
        // text.
        String boostPointsText = getResources().getQuantityString(
                R.plurals.plus_x_points, boost.getPointValue(),
                StringUtils.formatPointsText(boost.getPointValue()));

        SpannableStringBuilder headerSSB = new SpannableStringBuilder();
        headerSSB.append(daysInARow);
        // The bold span covers only the day text, from index 0 to its length, before the space and
        // points are appended.
        headerSSB.setSpan (new StyleSpan(Typeface.BOLD), 0, daysInARow.length(), 0);
        headerSSB.append(" ");
        headerSSB.append(boostPointsText);
        headerText.setText(headerSSB);

        String welcomeAmountEarnedText = getResources().getQuantityString(
                R.plurals.plus_x_points, welcomeBoost.getPointValue(),
                StringUtils.formatPointsText(welcomeBoost.getPointValue()));

        // The welcome label and welcome points are inserted into the resource string, which is
        // then parsed as HTML.
        String body = getString(R.string.and_welcome_back, welcomeBoost.getLabelTranslation(), welcomeAmountEarnedText);
        bodyText.setText(StringUtils.fromHtmlCompat(body));

        String footer = getString(R.string.keep_using_to_earn_even_more);
        footerText.setText(StringUtils.fromHtmlCompat(footer));

        // The button total adds both boosts. For example, 50 streak points plus 10 welcome points
        // give 60, which picks the plural form and is the number shown.
        int pointsCount = boost.getPointValue() + welcomeBoost.getPointValue();
        ctaButton.setText(getResources().getQuantityString(R.plurals.collect_x_points, pointsCount, StringUtils.formatPointsText(pointsCount)));
        ctaButton.setOnClickListener(this::onButtonClicked);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Counts a shown event each time the dialog is shown.
        super.onShow(dialogInterface);
        // Analytics
        CounterClient.count(TrackingStrings.STREAKS, TrackingStrings.COMPLETED_MODAL, TrackingStrings.SHOWN);
    }

    private void onButtonClicked(View view) {
        CounterClient.count(TrackingStrings.STREAKS, TrackingStrings.COMPLETED_MODAL, TrackingStrings.CLICK);
        // The streak boost is activated first. The welcome boost is activated only through the
        // callback passed to that call, and the dialog closes without waiting for either.
        PointBoostManager.activateBoost(boost, () -> PointBoostManager.activateBoost(welcomeBoost, null));
        dismissAllowingStateLoss();
    }
}
