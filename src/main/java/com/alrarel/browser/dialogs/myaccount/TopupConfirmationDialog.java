/*
 * Asks the user to confirm a top-up of a chosen product for a phone number, then sends the request
 * and shows its outcome in the same dialog. The base class reads the arguments when the dialog is
 * created and then calls findViews and setUpControls, after which onCreateView shows the details
 * view. Pressing OK switches to a processing view and sends the request through the API client.
 * The request callbacks post back to the UI thread to show either the success view or the details
 * again. The success OK button closes the dialog and, inside the account activity, selects its
 * account activity page.
 */
package com.alrarel.browser.dialogs.myaccount;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.alrarel.browser.R;
import com.alrarel.browser.activities.MyAccountActivity;
import com.alrarel.browser.api.topup.RequestTopupRequest;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.fragment.myaccount.AccountActivityFragment;
import com.alrarel.browser.helpers.CurrencyHelper;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.utilities.ApiClient;

import java.util.Locale;
import java.util.UUID;

import org.chromium.ui.widget.Toast;

/**
 * A modal dialog asking to confirm a top-up of the selected product
 */
public class TopupConfirmationDialog extends BaseAccountDialog {

    @Override
    public String getDialogTag() {
        // Fixed tag that matches() compares to tell account dialogs apart.
        return "topup_confirmation_dialog";
    }

    public static final String TAG = TopupConfirmationDialog.class.getSimpleName();

    private View detailsHolder;
    private View controlsHolder;
    private View successHolder;
    private View processingHolder;
    private View successControlsHolder;
    private View processingControlsHolder;
    private FrameLayout controlsContainer;
    private TextView dataSizeText;
    private TextView validityText;
    private TextView phoneNumberText;
    private TextView operatorText;
    private TextView cancelButton;
    private TextView okButton;
    private TextView successOkButton;

    private TopupProduct topupProduct;
    private String phoneNumber;
    private String operator;
    private String nickname;
    private String topupIdempotence;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class has already inflated the layout, found the views and wired the controls,
        // so the holders are set before the details are shown.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showTopupDetails();
        return view;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_topup_confirmation;
    }

    @Override
    protected TrackingStrings getTrackingKey() {
        return TrackingStrings.TOPUP_FLOW;
    }

    /**
     * All four values go into the arguments so they survive recreation. A null nickname leaves
     * only the bracketed number on the phone line.
     */
    public static TopupConfirmationDialog getInstance(TopupProduct topupProduct, String phoneNumber, String operator, String nickname) {
        Bundle args = new Bundle();
        args.putParcelable("selected_product", topupProduct);
        args.putString("phone_number", phoneNumber);
        args.putString("operator", operator);
        args.putString("nickname", nickname);
        TopupConfirmationDialog fragment = new TopupConfirmationDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void extractArguments() {
        // Called from onCreateDialog, so the idempotence key below is generated again whenever the
        // dialog is created. Retries within one dialog reuse the same key, and a recreated dialog
        // gets a new one.
        Bundle args = getArguments();
        this.topupProduct = args.getParcelable("selected_product");
        this.phoneNumber = args.getString("phone_number");
        this.operator = args.getString("operator");
        this.nickname = args.getString("nickname");
        // Prevent accidental double sending by generating a non persisted idempotence key
        this.topupIdempotence = UUID.randomUUID().toString();
    }

    private void showTopupDetails() {
        // Request callbacks can arrive after the fragment has been removed, and this check skips
        // all view updates in that case.
        if (isAdded()) {
            // Each holder's visibility is reset, so this method also works as the way back from
            // the processing view.
            controlsContainer.setVisibility(View.VISIBLE);

            detailsHolder.setVisibility(View.VISIBLE);
            controlsHolder.setVisibility(View.VISIBLE);

            successControlsHolder.setVisibility(View.GONE);
            processingControlsHolder.setVisibility(View.GONE);

            processingHolder.setVisibility(View.GONE);
            successHolder.setVisibility(View.GONE);

            // A null product throws from showNoProductUI, so the code below always has a product.
            if (topupProduct == null) {
                showNoProductUI();
            } else {
                String planString;
                // The plan text is chosen in order: the fixed talktime string, then the product's
                // own details, and otherwise the byte size plus the plan name. For example, if
                // formatBytesWithUnit gives "1 GB" and the plan resource reads "Daily", the result
                // is "1 GB (Daily)".
                if (topupProduct.isTalktime()) {
                    // we don't have details for talktime, so fallback to predefined string
                    planString = getResources().getString(R.string.plan_talktime);
                } else {
                    if (topupProduct.hasDetails()) {
                        // we have details, use them
                        planString = topupProduct.getProductDetails();
                    } else {
                        // fallback to building the details with size and plan
                        int resId = topupProduct.getPlanResource();
                        planString = String.format(Locale.ENGLISH, "%s (%s)",
                                WalletSDK.Strings.formatBytesWithUnit(topupProduct.getBytes()),
                                getString(resId));
                    }
                }

                // The line reads as price then plan, for example "<price> 1 GB (Daily)".
                // formatCurrency is told whether the discount is above zero.
                String dataSizeString = String.format(Locale.ENGLISH, "%s %s",
                        CurrencyHelper.formatCurrency(topupProduct.getValue(), topupProduct.getCurrency(), topupProduct.getDiscount() > 0.0),
                        planString);
                dataSizeText.setText(dataSizeString);

                // A validity of zero or less hides the line rather than showing an empty period.
                if(topupProduct.getValidityMillis() > 0) {
                    validityText.setText(topupProduct.getValidityString(getContext()));
                } else {
                    validityText.setVisibility(View.GONE);
                }

                String phoneNumberString;
                // For example, nickname "Home" gives "Home (<formatted number>)", and no nickname
                // gives "(<formatted number>)". Locale.ENGLISH keeps the format independent of the
                // device locale.
                if (nickname != null) {
                    phoneNumberString = String.format(
                            Locale.ENGLISH,
                            "%s (%s)",
                            nickname,
                            WalletSDK.Strings.formatNumber(getContext(), phoneNumber));
                } else {
                    phoneNumberString = String.format(
                            Locale.ENGLISH,
                            "(%s)",
                            WalletSDK.Strings.formatNumber(getContext(), phoneNumber));
                }
                phoneNumberText.setText(phoneNumberString);
                operatorText.setText(operator);
            }
        }
    }

    private void requestTopup() {

        // controlsContainer is hidden here, so OK and cancel cannot be pressed while the request
        // is running.
        showProcessingLayout(); // Indicate processing
        final Context context = getContext();
        // Without a context the request is not sent, and the dialog simply returns to the details
        // view.
        if (context == null) {
            showTopupDetails(); // Show topup details instead
        } else {
            RequestTopupRequest request = new RequestTopupRequest(phoneNumber, topupProduct.getProductId(), topupIdempotence);
            // Every view change from these callbacks is posted through
            // ThreadManager.runOnUiThread. The trailing lambda is the second failure path, and it
            // also restores the details view.
            ApiClient.getInstance().doRequest(request, response -> {
                if (!response.isSuccessful()) {
                    JanaApiError error = response.getError();
                    if (error != null) {
                        // Show error to user
                        ThreadManager.runOnUiThread(() ->
                                Toast.makeText(context, error.getMessageId(), Toast.LENGTH_SHORT).show());
                    }
                    // After a failure the details view comes back, so pressing OK again retries
                    // with the same idempotence key. A toast appears only when the response
                    // carries an error.
                    ThreadManager.runOnUiThread(() -> showTopupDetails()); // Show topup details
                } else {
                    // On success, the points info is read by casting the response to
                    // RequestTopupResponse and handed to PointsManager.
                    ThreadManager.runOnUiThread(() -> showTopupSuccessLayout()); // Show success in UI
                    // Update points and points limits
                    PointsManager.updatePointsInfo(((RequestTopupRequest.RequestTopupResponse) response).getPointsInfo());
                }
            }, () -> ThreadManager.runOnUiThread(() -> showTopupDetails())); // Show topup details
        }
    }

    /**
     * Unlike showTopupDetails, this method has no isAdded() check.
     */
    private void showTopupSuccessLayout() {
        controlsContainer.setVisibility(View.VISIBLE);

        detailsHolder.setVisibility(View.GONE);
        controlsHolder.setVisibility(View.GONE);

        processingHolder.setVisibility(View.GONE);

        successHolder.setVisibility(View.VISIBLE);
        successControlsHolder.setVisibility(View.VISIBLE);

        processingControlsHolder.setVisibility(View.GONE);
    }

    @Override
    protected void setUpControls() {
        // OK only sends the request, and the view changes happen inside requestTopup.
        okButton.setOnClickListener(v -> requestTopup());

        cancelButton.setOnClickListener(v -> dismiss());

        successOkButton.setOnClickListener(v -> {
            dismiss();
            FragmentActivity activity = getActivity();
            // isAssignableFrom also accepts subclasses of MyAccountActivity. Any other activity is
            // just left showing once the dialog closes.
            if (activity != null && MyAccountActivity.class.isAssignableFrom(activity.getClass())) {
                ((MyAccountActivity)activity).selectPage(AccountActivityFragment.class);
            }
        });
    }

    /**
     * The success and processing control holders stay hidden here because the whole controls
     * container is hidden.
     */
    private void showProcessingLayout() {

        detailsHolder.setVisibility(View.GONE);
        controlsHolder.setVisibility(View.GONE);

        successControlsHolder.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.GONE);

        processingHolder.setVisibility(View.VISIBLE);
        successHolder.setVisibility(View.GONE);
    }

    private void showNoProductUI() {
        // Throws instead of drawing a fallback view, which stops showTopupDetails for a missing
        // product.
        throw new RuntimeException("No product!");
    }

    @Override
    protected void findViews(View view) {
        // Every id must exist in dialog_topup_confirmation, because findViewById returns null for
        // an id it cannot find and the show methods use each view without checking.
        detailsHolder = view.findViewById(R.id.dialog_topup_confirmation_details);
        controlsHolder = view.findViewById(R.id.dialog_topup_confirmation_controls);

        processingHolder = view.findViewById(R.id.dialog_topup_confirmation_processing);
        successHolder = view.findViewById(R.id.dialog_topup_confirmation_success);

        successControlsHolder = view.findViewById(R.id.dialog_topup_confirmation_success_controls);
        processingControlsHolder = view.findViewById(R.id.dialog_topup_confirmation_processing_controls);

        controlsContainer = (FrameLayout) view.findViewById(R.id.controls_container);

        dataSizeText = (TextView) view.findViewById(R.id.dialog_topup_confirmation_data_size);
        validityText = (TextView) view.findViewById(R.id.dialog_topup_confirmation_validity);

        phoneNumberText = (TextView) view.findViewById(R.id.dialog_topup_confirmation_phone_number);
        operatorText = (TextView) view.findViewById(R.id.dialog_topup_confirmation_operator);

        cancelButton = (TextView) view.findViewById(R.id.dialog_topup_confirmation_cancel);
        okButton = (TextView) view.findViewById(R.id.dialog_topup_confirmation_ok);

        successOkButton = (TextView) view.findViewById(R.id.dialog_topup_confirmation_success_ok);
    }
}
