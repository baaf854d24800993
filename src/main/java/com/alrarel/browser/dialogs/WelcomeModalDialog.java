/*
 * Shows a full-screen welcome modal for a point boost passed in through the fragment arguments.
 * getInstance stores the boost, onCreateView reads it back and fills the views, and onStart
 * stretches the window over the whole screen. The texts depend on the boost's type string. The
 * call-to-action button activates the boost, posts the first tutorial step event and closes the
 * modal. Every dismissal is counted with the dialog tag and the boost type.
 */
package com.alrarel.browser.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.FTUETutorialStepEvent;
import com.alrarel.browser.helpers.FTUEHelper;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class WelcomeModalDialog extends BaseAlrarelDialogFragment {

    public static final String TAG = WelcomeModalDialog.class.getSimpleName();

    /**
     * Argument key under which getInstance stores the boost and onCreateView reads it back.
     */
    private static final String POINT_BOOST = "point_boost";

    private PointBoost pointBoost;
    private TextView titleView;
    private TextView descText;
    private TextView celebrateText;
    private Button ctaButton;

    public static WelcomeModalDialog getInstance(PointBoost pointBoost) {
        WelcomeModalDialog welcomeModalDialog = new WelcomeModalDialog();
        Bundle pointBoostBundle = new Bundle();
        // The boost is kept in the arguments bundle so that the fragment can get it back if the
        // system recreates it.
        pointBoostBundle.putSerializable(POINT_BOOST, pointBoost);
        welcomeModalDialog.setArguments(pointBoostBundle);
        return welcomeModalDialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style must be set here, before the dialog is built. onStart still forces
        // the window size.
        this.setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_bonus_full_screen, container);
        // setupViews and onDismiss both read this field, so it has to be set before setupViews
        // runs.
        pointBoost = (PointBoost) getArguments().getSerializable(POINT_BOOST);

        findViews(view);
        setupViews();
        setCancelable(true);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is sized to fill the screen once it exists. getDialog() is null when the
            // fragment is not shown as a dialog, and the check skips that case.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        CounterClient.count(TrackingStrings.DIALOG_DISMISSED.value(), getDialogTag(), pointBoost.getType());
    }

    private void findViews(View view) {
        titleView = (TextView) view.findViewById(R.id.welcome_modal_title);
        descText = (TextView) view.findViewById(R.id.welcome_modal_desc);
        celebrateText = (TextView) view.findViewById(R.id.welcome_modal_celebrate);
        ctaButton = (Button) view.findViewById(R.id.welcome_modal_button);
    }

    private void setupViews() {
        // The modal is recorded as seen before the type check, so a boost of an unknown type still
        // counts as seen.
        FTUEHelper.setHasSeenWelcomeModal();
        // For example, type "promo_code" with a promo_code_id parameter first gets the get-started
        // text and then has it replaced by the manual-referral text, which shows the point value
        // and that id.
        if (pointBoost.getType().equals("welcome_new_user_redesign") ||
                pointBoost.getType().equals("promo_code")) {
            titleView.setText(getString(R.string.ftue_welcome));
            descText.setText(StringUtils.fromHtmlCompat(getString(R.string.welcome_modal_new_user_desc)));
            celebrateText.setText(StringUtils.fromHtmlCompat(getString(R.string.welcome_modal_get_started, pointBoost.getPointValue())));
            String promoCodeId = pointBoost.getFormatStringParam("promo_code_id", String.class);
            if (promoCodeId != null) {
                celebrateText.setText(StringUtils.fromHtmlCompat(getString(R.string.welcome_manual_referral, pointBoost.getPointValue(), promoCodeId)));
            }
        } else if (pointBoost.getType().equals("welcome_redesign")) {
            titleView.setText(getString(R.string.alrarel_even_better));
            descText.setText(StringUtils.fromHtmlCompat(getString(R.string.welcome_modal_desc)));
            celebrateText.setText(StringUtils.fromHtmlCompat(getString(R.string.welcome_modal_celebrate, pointBoost.getPointValue())));
        } else {
            // Any other type closes the modal, but execution continues and the button below is
            // still given its text and listener.
            dismissAllowingStateLoss();
        }

        ctaButton.setText(StringUtils.fromHtmlCompat(getString(R.string.welcome_modal_cta, pointBoost.getPointValue())));
        // The order is: activate the boost, post step 1 on the default EventBus so tutorial
        // listeners can advance, count the click, then close.
        ctaButton.setOnClickListener(v -> {
            PointBoostManager.activateBoost(pointBoost, null);
            EventBus.getDefault().post(new FTUETutorialStepEvent(1));
            CounterClient.count(TrackingStrings.WELCOME_MODAL_BUTTON.value(), TrackingStrings.CLICK.value(), pointBoost.getType());
            dismissAllowingStateLoss();
        });
    }

}
