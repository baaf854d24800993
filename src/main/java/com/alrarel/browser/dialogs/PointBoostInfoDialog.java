/*
 * Shows a dismissible dialog describing one point boost, with a boost icon, a ring tinted in the
 * boost tier's color, and text chosen by the kind of boost. The boost travels through the fragment
 * arguments written by getInstance and is read back in onCreateView, so the dialog has to be
 * created through getInstance. onCreateView then runs the setup steps in a fixed order: window
 * setup, view lookup, and only after that the icon, ring, text and button steps, which all read
 * the view fields and the boost. For default browser boosts the main button opens the settings
 * screen; otherwise it just dismisses, as the close icon always does.
 */
package com.alrarel.browser.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.BonusPointsIcon;
import com.alrarel.browser.customviews.ProgressRingView;
import com.alrarel.browser.helpers.UIHelper;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.chrome.browser.preferences.PreferencesLauncher;

public class PointBoostInfoDialog extends BaseAlrarelDialogFragment {
    public static final String TAG = PointBoostInfoDialog.class.getSimpleName();

    private static final String POINT_BOOST = "point_boost";

    private TextView titleText;
    private TextView dialogText;
    private Button closeButton;
    private BonusPointsIcon bonusPointsIcon;
    private ProgressRingView iconProgressBar;
    private ImageView closeIcon;

    /**
     * Set in onCreateView from the arguments, and read by every later setup step, so it is null
     * until then.
     */
    private PointBoost pointBoost;

    /**
     * Stores the boost as a Serializable under POINT_BOOST so it is kept with the fragment
     * arguments when the fragment is recreated; PointBoost must be Serializable for
     * putSerializable to accept it.
     */
    public static PointBoostInfoDialog getInstance(PointBoost pointBoost) {
        PointBoostInfoDialog dialog = new PointBoostInfoDialog();
        Bundle args = new Bundle();
        args.putSerializable(POINT_BOOST, pointBoost);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_point_boost_info, container);
        pointBoost = (PointBoost) getArguments().getSerializable(POINT_BOOST);

        // findViews must run before updateIcon, setProgressBar, updateText and initButton, because
        // those steps dereference the view fields it fills.
        initDialog();
        findViews(view);
        updateIcon();
        setProgressBar();
        updateText();
        initButton();

        return view;
    }

    private void initDialog() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // Removes the dialog's title bar; the step is skipped when there is no window.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // A tap outside the dialog closes it, as does the back key.
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void findViews(View view) {
        titleText = view.findViewById(R.id.dialog_point_boost_info_title);
        dialogText = view.findViewById(R.id.dialog_point_boost_info_text);
        closeButton = view.findViewById(R.id.dialog_point_boost_info_button);
        bonusPointsIcon = view.findViewById(R.id.dialog_point_boost_info_icon);
        iconProgressBar = view.findViewById(R.id.dialog_point_boost_progress_bar);
        closeIcon = view.findViewById(R.id.dialog_point_boost_info_close);
    }

    private void updateIcon() {
        bonusPointsIcon.updateForBoost(pointBoost);
        bonusPointsIcon.setRedeemable(true);
    }

    private void setProgressBar() {
        // The tier supplies a color resource, resolved here to a color int and used for both the
        // ring and its background track.
        int iconColor = UIHelper.getColor(pointBoost.getBonusTier().getIconColor());
        iconProgressBar.setProgressColor(iconColor);
        iconProgressBar.setBackgroundProgressColor(iconColor, 0x4C);
        iconProgressBar.setProgress(1);
    }

    private void updateText() {
        // The checks run in this order, so a boost that is both a referral and a default browser
        // boost gets the referral text; only the default browser branch changes the button label.
        if (pointBoost.isReferralBoost()) {
            // display for daily referrals
            titleText.setText(R.string.daily_limit_reached);
            dialogText.setText(R.string.bonus_collection_limit_hit);
        } else if (pointBoost.isDefaultBrowserBoost()) {
            // special text for default browser boosts
            int boostPoints = pointBoost.getPointValue();
            // The boost's point value is formatted into the string, and the result is then parsed
            // as HTML.
            String dialogTextString = getString(R.string.one_time_default_browser_description, boostPoints);

            titleText.setText(R.string.set_as_default_browser);
            dialogText.setText(Html.fromHtml(dialogTextString));

            closeButton.setText(R.string.set_as_default_browser);
        } else {
            titleText.setText(pointBoost.getLabelTranslation());

            // Without a dialog translation the body keeps whatever text the layout supplies.
            if (pointBoost.getDialogTranslation() != null) {
                dialogText.setText(StringUtils.fromHtmlCompat(pointBoost.getDialogTranslation()));
            }
        }
    }

    private void initButton() {
        final View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        };

        // Only default browser boosts get the settings shortcut on the main button; every other
        // boost gets the plain dismiss listener.
        if (pointBoost.isDefaultBrowserBoost()) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();

                    // count
                    CounterClient.count(
                            TrackingStrings.DEFAULT_BROWSER_PROMPT,
                            TrackingStrings.POINT_BOOST,
                            TrackingStrings.INCENTIVIZED,
                            TrackingStrings.CLICK);

                    // Opens the settings page with no specific page argument and adds the
                    // start_default_browser_flow extra for that screen to read.
                    Intent intent = PreferencesLauncher.createIntentForSettingsPage(
                            v.getContext(),
                            null);
                    intent.putExtra("start_default_browser_flow", true);
                    startActivity(intent);
                }
            });
        } else {
            closeButton.setOnClickListener(dismissListener);
        }

        closeIcon.setOnClickListener(dismissListener);
    }
}
