/*
 * Shows a cancelable full-screen dialog that offers a welcome-back boost by itself, with no streak
 * figures. It reuses the streak progress layout and its view ids: the header shows the boost's
 * bold label and points, and the body and footer show fixed strings. getInstance stores the boost
 * as an argument, and onCreateView then runs parseArgs, findViews and updateForBoost in that
 * order. Showing the dialog counts an event and records with PointBoostManager that the streak
 * progress modal was shown today; the button activates the boost and closes the dialog.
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

public class WelcomeBackModal extends BaseAlrarelDialogFragment {
    private static final String TAG = WelcomeBackModal.class.getSimpleName();

    private static final String WELCOME_BOOST = "welcome_boost";

    private Button ctaButton;
    private TextView headerText;
    private TextView bodyText;
    private TextView footerText;
    /**
     * The only boost here. Set by parseArgs and read by updateForBoost for the header and the
     * button.
     */
    private PointBoost welcomeBack;


    public static WelcomeBackModal getInstance(PointBoost welcomeBoost) {
        Bundle args = new Bundle();
        args.putSerializable(WELCOME_BOOST, welcomeBoost);
        WelcomeBackModal dialog = new WelcomeBackModal();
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
        // Uses the same layout as StreakRewardProgressModal, so findViews looks up the progress
        // ids.
        View view = inflater.inflate(R.layout.modal_streak_reward_progress, container);
        parseArgs();
        setCancelable(true);
        findViews(view);
        updateForBoost();
        return view;
    }

    private void parseArgs() {
        Bundle args = getArguments();

        // Without arguments or a boost the dialog closes. State loss is allowed because this can
        // run after state has been saved.
        if (args == null) {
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
     * Reads only the boost's point value and label, so unlike the streak dialogs it needs no
     * milestone.
     */
    private void updateForBoost() {
        String welcomePointsText = getResources().getQuantityString(
                R.plurals.plus_x_points, welcomeBack.getPointValue(),
                StringUtils.formatPointsText(welcomeBack.getPointValue()));

        SpannableStringBuilder titleSSB = new SpannableStringBuilder();
        titleSSB.append(welcomeBack.getLabelTranslation());
        // The bold span covers only the label, from index 0 to its length, before the space and
        // points are appended.
        titleSSB.setSpan (new StyleSpan(Typeface.BOLD), 0, welcomeBack.getLabelTranslation().length(), 0);
        titleSSB.append(" ");
        titleSSB.append(welcomePointsText);
        headerText.setText(titleSSB);

        bodyText.setText(getString(R.string.great_to_see_you));

        // The footer string is parsed as HTML, while the body is set as plain text.
        footerText.setText(StringUtils.fromHtmlCompat(getString(R.string.keep_using_to_earn_more)));

        // The raw point value picks the plural form, while the formatted text is the number shown.
        ctaButton.setText(getResources().getQuantityString(R.plurals.collect_x_points,
            welcomeBack.getPointValue(), StringUtils.formatPointsText(welcomeBack.getPointValue())));
        ctaButton.setOnClickListener(this::onButtonClicked);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        super.onShow(dialogInterface);
        // Analytics
        CounterClient.count(TrackingStrings.STREAKS, TrackingStrings.WELCOME_BACK_MODAL, TrackingStrings.SHOWN);
        // Marks the progress modal as shown today whenever this dialog appears, not only when its
        // button is clicked.
        PointBoostManager.setHasShownStreakProgressModalToday();
    }

    private void onButtonClicked(View view) {
        CounterClient.count(TrackingStrings.STREAKS, TrackingStrings.WELCOME_BACK_MODAL, TrackingStrings.CLICK);
        // Activates the boost with an empty callback and closes without waiting.
        PointBoostManager.activateBoost(welcomeBack, () -> {});
        dismissAllowingStateLoss();
    }
}
