/*
 * Shows the progress and outcome of a points disbursement to the e-wallet in a dialog the user can
 * only leave through its buttons. The creating event is kept in the fragment arguments, and
 * onCreateView renders the stored status, starting the request when it is PENDING. While attached,
 * the fragment receives DisbursementEvent posts on the main thread and passes each to
 * DialogManager.updateDisbursementDialog. That method ignores pending events, may switch to the
 * add-phone flow, or calls back into updateDisbursementDialog here to draw success or error. The
 * error view's retry button reruns the pending view and the request.
 */
package com.alrarel.browser.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.constant.WalletTarget;
import com.alrarel.browser.R;
import com.alrarel.browser.events.DisbursementEvent;
import com.alrarel.browser.helpers.NightModeHelper;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.utilities.WalletWrapper;

import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EWalletDisbursementDialog extends BaseAlrarelDialogFragment  {

    public static final String TAG = EWalletDisbursementDialog.class.getSimpleName();

    private TextView titleText;
    private TextView dialogText;
    private View buttonContainer;
    private Button leftButton;
    private Button rightButton;
    private ImageView iconView;
    private View alraRelSpinner;

    public EWalletDisbursementDialog() {

    }

    /**
     * The event goes into the arguments rather than a field because handleStatus reads the status
     * from there, including after the fragment is recreated; with a null event no arguments are
     * set.
     */
    public static EWalletDisbursementDialog getInstance(DisbursementEvent event) {
        Log.d(TAG, "getInstance...");
        EWalletDisbursementDialog dialog = new EWalletDisbursementDialog();
        if (event != null) {
            dialog.setArguments(event.asBundle());
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_ewallet_disbursement, container);
        // initDialog runs first because Window.requestFeature must be called before the dialog
        // content is set. findViews must come before handleStatus, since every show method writes
        // to the bound view fields.
        initDialog();
        findViews(v);
        handleStatus();

        return v;
    }

    /**
     * Arguments keep the status given at creation until a finished status arrives as an event,
     * which replaces it. A recreated view therefore starts again from the latest stored status,
     * and for PENDING it issues the request again.
     */
    private void handleStatus() {
        Log.d(TAG, "handleStatus...");
        DisbursementEvent disbEvent = DisbursementEvent.build(getArguments());
        DisbursementEvent.Status status = disbEvent.getStatus();
        switch (status) {
            // Show the pending state and start the disbursement request.
            case PENDING:
                showPendingRequest();
                issueDisbursementRequest();
                break;
            case SUCCESS:
                showRequestSuccess(disbEvent);
                break;
            case FAILED:
                showRequestError();
                break;
            default:
                // Only PENDING, SUCCESS and FAILED can be rendered at creation; any other stored
                // status fails view creation.
                throw new RuntimeException("Impossible disbursement status: " + status);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with the unregister in onDetach, so events reach this fragment only while it is
        // attached to an activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handling path ends in view updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisbursementEvent(DisbursementEvent event) {
        Log.d(TAG, "onDisbursementEvent: event.status: " + event.getStatus());
        DialogManager.updateDisbursementDialog(this, event);
    }

    /**
     * Called through DialogManager for non-pending events that need no phone number. For example,
     * a dialog created with PENDING that then gets a SUCCESS event stores SUCCESS in its
     * arguments, so a later recreation shows the success view without calling requestDisbursement
     * again. Unlike handleStatus, any status other than PENDING or SUCCESS is drawn as an error
     * rather than thrown.
     */
    public void updateDisbursementDialog(DisbursementEvent event) {
        DisbursementEvent.Status status = event.getStatus();
        if (status != DisbursementEvent.Status.PENDING && getArguments() != null) {
            getArguments().putAll(event.asBundle());
        }
        switch(status) {
            case PENDING:
                break;
            case SUCCESS:
                showRequestSuccess(event);
                break;
            default:
                showRequestError();
                break;
        }
    }

    private void initDialog() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Together with setCancelable(false), this blocks both outside taps and the back key,
        // leaving the buttons as the only way out.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void issueDisbursementRequest() {
        PointsManager.requestDisbursement();
    }

    private void findViews(View v) {
        titleText = (TextView) v.findViewById(R.id.dialog_ewallet_disbursement_title);
        dialogText = (TextView) v.findViewById(R.id.dialog_ewallet_disbursement_text);
        buttonContainer = v.findViewById(R.id.dialog_ewallet_disbursement_button_container);
        leftButton = (Button) v.findViewById(R.id.dialog_ewallet_disbursement_button_left);
        rightButton = (Button) v.findViewById(R.id.dialog_ewallet_disbursement_button_right);
        iconView = (ImageView) v.findViewById(R.id.dialog_ewallet_disbursement_icon);
        alraRelSpinner = v.findViewById(R.id.dialog_ewallet_disbursement_spinner);
    }

    private void showPendingRequest() {
        alraRelSpinner.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        titleText.setText(R.string.adding_to_your_acct);
        dialogText.setText(R.string.adding_to_your_acct_subheader);
        buttonContainer.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.ok);
        // OK only dismisses the dialog; nothing in this class stops the request already issued.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EWalletDisbursementDialog.this.dismiss();
            }
        });
        rightButton.setVisibility(View.GONE);
        NightModeHelper.remeasureDialog(this);
    }

    private void showRequestSuccess(DisbursementEvent event) {
        alraRelSpinner.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_check_icon);
        buttonContainer.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.done);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EWalletDisbursementDialog.this.dismiss();
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.view_my_account);
        // Dismisses first, then opens the wallet's activity log.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                WalletWrapper.getInstance().startWallet(WalletTarget.ACTIVITY_LOG);
            }
        });

        titleText.setText(R.string.success);

        String amountDisplay = event.getAmountDisplay();
        // Falls back to generic text when the amount is absent, zero or negative, or has no
        // display string. For example, an amount of 0 gives the generic message, while 5 with
        // non-empty display text is formatted into the subheader, which goes through Html.fromHtml
        // so the resource may carry markup.
        if (!event.getCurrencyAmt().isPresent() || event.getCurrencyAmt().get().floatValue() <= 0.0F ||
                TextUtils.isEmpty(event.getAmountDisplay())) {
            dialogText.setText(R.string.points_already_added_to_your_account);
        } else {
            String text = getString(R.string.added_success_subheader, amountDisplay);
            dialogText.setText(Html.fromHtml(text));
        }
        NightModeHelper.remeasureDialog(this);
    }

    private void showRequestError() {
        alraRelSpinner.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_alrarel_exclamation_mark);
        buttonContainer.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.done);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EWalletDisbursementDialog.this.dismiss();
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.retry);
        // Retry reruns the same steps as PENDING in handleStatus but leaves the arguments
        // unchanged. If the view is recreated before a new finished event arrives, it therefore
        // shows the stored FAILED state again.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPendingRequest();
                issueDisbursementRequest();
            }
        });
        titleText.setText(R.string.something_went_wrong);
        dialogText.setText(R.string.please_check_your_network);
        NightModeHelper.remeasureDialog(this);
    }

}
