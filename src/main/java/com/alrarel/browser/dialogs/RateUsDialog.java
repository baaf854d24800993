/*
 * Asks the user for a star rating and routes them by score: above 3 the dialog closes and the Play
 * Store opens, while 1 to 3 turns the same views into a feedback request with share-feedback and
 * no-thanks buttons. onCreateDialog builds the views and keeps them in fields,
 * initializeViewListeners wires the first stage, and showFeedbackUi rewires both buttons for the
 * second stage. Custom title and subtitle resources take effect only if they are set before
 * onCreateDialog runs. The rating, the store redirect, the feedback launch, the decline and maybe
 * later are each reported through CounterClient.
 */
package com.alrarel.browser.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.help.AlraRelBrowserHelpAndFeedback;
import com.alrarel.browser.helpers.AppVersionHelper;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.ui.widget.Toast;

public class RateUsDialog extends BaseAlrarelDialogFragment implements RatingBar.OnRatingBarChangeListener {
    public static final String TAG = RateUsDialog.class.getSimpleName();

    // Views
    private LinearLayout dialogBG;
    private ImageView dialogTopIcon;
    private ImageView dialogFeedbackIcon;
    private TextView dialogTitle;
    private TextView dialogSubtitle;
    private RatingBar ratingBar;
    private TextView positiveButton;
    private TextView negativeButton;

    // Dialog-customized strings
    private int titleResId = -1;
    private int subtitleResId = -1;

    public static RateUsDialog newInstance() {
        RateUsDialog dialog = new RateUsDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        dialog.setAllowStateLoss(true);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getContext(), R.layout.dialog_rate_us, null);
        builder.setView(view);

        dialogBG = view.findViewById(R.id.dialog_rate_us_bg);
        dialogTopIcon = view.findViewById(R.id.dialog_rate_us_icon);
        dialogFeedbackIcon = view.findViewById(R.id.dialog_feedback_icon);
        dialogTitle = view.findViewById(R.id.dialog_rate_us_title);
        // The title and subtitle are read only here, so calling the setters after the dialog is
        // built does not change the shown text.
        dialogTitle.setText(getRateUsTitleResId());
        dialogSubtitle = view.findViewById(R.id.dialog_rate_us_subtitle);
        dialogSubtitle.setText(getRateUsSubtitleResId());
        ratingBar = view.findViewById(R.id.rating_bar);
        positiveButton = view.findViewById(R.id.dialog_rate_us_positive_button);
        negativeButton = view.findViewById(R.id.dialog_rate_us_negative_button);
        initializeViewListeners();

        return builder.create();
    }

    public int getRating() {
        // Returns 0 before the views exist; a fractional rating is truncated, so 3.5 stars counts
        // as 3 and leads to the feedback stage.
        return ratingBar == null ? 0 : (int) ratingBar.getRating();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only recolors the submit button: gray with no stars, blue once any are chosen. The
        // button stays clickable either way, and onRatingSubmit rejects a zero rating.
        int rateButtonColor = R.color.mb_light_gray;
        if (rating > 0) {
            rateButtonColor = R.color.mb_primary_blue;
        }
        positiveButton.setTextColor(ContextCompat.getColor(getContext(), rateButtonColor));
    }

    // region UI util

    private void showToast(int msgResourceId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msgResourceId, Toast.LENGTH_SHORT).show();
        }
    }

    // endregion

    // region dialog flow

    private void onRatingSubmit() {
        int rating = getRating();
        // Zero means no star is chosen; the toast asks for a rating and the dialog stays open.
        if (rating == 0) {
            showToast(R.string.please_enter_a_valid_rating);
        } else {
            // Any non-zero rating marks the user as having rated, including low ratings that go on
            // to the feedback stage.
            SharedPrefs.putBoolean("has_rated", true);

            // Always count the rating
            CounterClient.count(
                    TrackingStrings.RATE_APP_DIALOG.value(),
                    TrackingStrings.RATING.value(),
                    String.valueOf(rating));

            // Ratings 1 to 3 take this branch, and those are the only values the getFeedback
            // helpers accept.
            if (rating <= 3) {
                // switch UI for feedback request
                showFeedbackUi(rating);
            } else {
                // dismiss dialog, load Google Play page
                dismiss();
                AppVersionHelper.launchPlayStore();

                // count
                CounterClient.count(
                        TrackingStrings.RATE_APP_DIALOG,
                        TrackingStrings.POSITIVE_REVIEWER,
                        TrackingStrings.REVIEW_APP_ON_GOOGLE_PLAY);
            }
        }
    }

    /**
     * Reuses the existing views instead of opening a new dialog: swaps the background, trades the
     * top icon for an image chosen by the rating, replaces the title and subtitle, hides the
     * rating bar and relabels both buttons.
     */
    private void showFeedbackUi(int rating) {
        int newBGResource = R.drawable.bg_rateapp_gray;
        final Drawable bgDrawable = AppCompatResources.getDrawable(getContext(), newBGResource);

        dialogBG.setBackground(bgDrawable);
        dialogTopIcon.setVisibility(View.GONE);
        dialogFeedbackIcon.setVisibility(View.VISIBLE);
        dialogFeedbackIcon.setImageResource(getFeedbackImageID(rating));
        dialogTitle.setText(getFeedbackTitle(rating));
        dialogSubtitle.setText(getFeedbackSubtitle(rating));
        ratingBar.setVisibility(View.GONE);
        positiveButton.setText(R.string.share_feedback);
        negativeButton.setText(R.string.no_thanks);

        // Replacing both listeners is what stops the buttons from submitting a rating or taking
        // the maybe-later path in this stage.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareFeedbackIntent();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareFeedbackNegativeIntent();
            }
        });
    }

    private void onShareFeedbackIntent() {
        // The hosting activity must be an AlraRelBrowserActivity, otherwise this cast throws.
        AlraRelBrowserHelpAndFeedback.launchFeedbackIntentWithParams(
                ((AlraRelBrowserActivity) getActivity()).getTabCreator(false),
                null);

        // count
        CounterClient.count(
                TrackingStrings.RATE_APP_DIALOG,
                TrackingStrings.FEEDBACK_INTENT_LAUNCHED);

        // The feedback flow is launched and counted before the dialog closes.
        dismiss();
    }

    private void onShareFeedbackNegativeIntent() {
        // count
        CounterClient.count(
                TrackingStrings.RATE_APP_DIALOG,
                TrackingStrings.DECLINED_FEEDBACK);

        dismiss();
    }

    /**
     * Each of the three mappers below accepts only ratings 1 to 3 and throws for anything else;
     * onRatingSubmit calls showFeedbackUi only for those ratings.
     */
    private int getFeedbackTitle(int rating) {
        switch (rating) {
            case 1: return R.string.oh_no;
            case 2: return R.string.thats_not_good;
            case 3: return R.string.we_can_do_better;
            default: throw new RuntimeException("Unexpected rating: " + rating);
        }
    }

    private int getFeedbackSubtitle(int rating) {
        switch (rating) {
            case 1: return R.string.where_did_we_go_wrong;
            case 2: return R.string.what_can_we_do_better;
            case 3: return R.string.tell_us_how_we_can_improve;
            default: throw new RuntimeException("Unexpected rating: " + rating);
        }
    }

    private int getFeedbackImageID(int rating) {
        switch (rating) {
            case 1: return R.drawable.ic_blu_curious_glass;
            case 2: return R.drawable.ic_blu_think_glass;
            case 3: return R.drawable.ic_blu_advise_2_glass;
            default: throw new RuntimeException("Unexpected rating: " + rating);
        }
    }

    // endregion

    private void initializeViewListeners() {
        ratingBar.setOnRatingBarChangeListener(this);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRatingSubmit();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maybe later only closes the dialog and counts the click; has_rated is left
                // unchanged.
                dismiss();

                // count
                CounterClient.count(
                        TrackingStrings.RATE_APP_DIALOG,
                        TrackingStrings.MAYBE_LATER_CLICK);
            }
        });
    }

    private int getRateUsTitleResId() {
        // Example: with the initial -1, or after setRateUsTitleResId(0), great_job is used.
        return (titleResId > 0) ? titleResId : R.string.great_job;
    }

    public void setRateUsTitleResId(int resId) {
        titleResId = resId;
    }

    private int getRateUsSubtitleResId() {
        return (subtitleResId > 0) ? subtitleResId : R.string.rate_us_request;
    }

    public void setRateUsSubtitleResId(int resId) {
        subtitleResId = resId;
    }
}
