/*
 * Drives a three-page pager flow that attaches another phone number to a wallet account: enter the
 * number, confirm it with a code, then pick an operator, plus a circle when LocaleHelper reports
 * India. Each submit sends a WalletSDK request, and its callbacks post back to the UI thread to
 * show an error or move the pager, hiding the processing view on every outcome. The number
 * returned by the add request is kept in a field and reused by the confirm and operator requests,
 * so the pages must be submitted in order. Step analytics carry the launch source read from the
 * starting intent.
 */
package com.alrarel.browser.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.api.operator.SetOperatorRequest;
import com.ralvonix.ewallet.sdk.api.user.AddNumberRequest;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.fragment.login.AddPhoneNumberFragment;
import com.alrarel.browser.fragment.login.BaseLoginActivityFragment;
import com.alrarel.browser.fragment.login.ConfirmPhoneNumberFragment;
import com.alrarel.browser.fragment.login.SelectOperatorFragment;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class handles user input and server communication
 * for adding a new SIM/phone number to an existing wallet user.
 */
public class AddSimActivity extends MultiStepActivity implements BaseLoginActivityFragment.BaseLoginActivityFragmentContainer {

    @SuppressWarnings("unused")
    private static final String TAG = AddSimActivity.class.getSimpleName();
    /**
     * Pager positions of the three pages; they must match the order in which getFragments adds the
     * fragments.
     */
    private static final int PAGER_INDEX_ENTER_NUMBER = 0;
    private static final int PAGER_INDEX_CONFIRM_NUMBER = 1;
    private static final int PAGER_INDEX_SELECT_OPERATOR = 2;

    /**
     * Holds the typed number until the add request succeeds, then the number the server returns,
     * which the confirm and set-operator requests send.
     */
    private String phoneNumber;
    /**
     * Written from the confirm callback outside runOnUiThread; it becomes true only when the
     * blocking local add reports exactly one stored number.
     */
    private AtomicBoolean newActivation = new AtomicBoolean(false);
    private AddPhoneNumberFragment enterPhoneNumberFragment;
    private ConfirmPhoneNumberFragment confirmPhoneNumberFragment;
    private SelectOperatorFragment selectOperatorFragment;
    /**
     * Null when the starting intent lacks the "sim_flow_source" extra; passed as the last argument
     * of every step counter call.
     */
    String launchSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startingIntent = getIntent();
        launchSource = startingIntent.getStringExtra("sim_flow_source");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * getFragments and updateNextButton dereference these fields, so they need this method to have
     * run first.
     */
    @Override
    protected void initFragments() {
        enterPhoneNumberFragment = new AddPhoneNumberFragment();
        confirmPhoneNumberFragment = new ConfirmPhoneNumberFragment();
        selectOperatorFragment = new SelectOperatorFragment();
    }

    @Override
    protected List<BaseLoginActivityFragment> getFragments() {
        // List position is pager position, so the add order has to stay in step with the
        // PAGER_INDEX constants.
        List<BaseLoginActivityFragment> fragments = new ArrayList<>();
        fragments.add(enterPhoneNumberFragment);
        fragments.add(confirmPhoneNumberFragment);
        fragments.add(selectOperatorFragment);
        return fragments;
    }

    @Override
    protected TrackingStrings counterKeyForStep(int step) {
        // A step outside 0 to 2 falls through to BLANK; for example, step 1 yields CONF_CODE.
        TrackingStrings trackingKey = TrackingStrings.BLANK;
        switch (step) {
            case PAGER_INDEX_ENTER_NUMBER:
                trackingKey = TrackingStrings.PHONE_NUMBER;
                break;
            case PAGER_INDEX_CONFIRM_NUMBER:
                trackingKey = TrackingStrings.CONF_CODE;
                break;
            case PAGER_INDEX_SELECT_OPERATOR:
                trackingKey = TrackingStrings.SELECT_OPERATOR;
                break;
        }
        return trackingKey;
    }

    @Override
    protected TrackingStrings getFlowKey() {
        return TrackingStrings.ADD_NUMBER_FLOW;
    }

    @Override
    protected void countStepAction(int step, TrackingStrings category, TrackingStrings action) {
        // Counts the category, the step's key, the action and the launch source.
        CounterClient.count(category.value(), counterKeyForStep(step).value(), action.value(), launchSource);
    }

    /**
     * Returns false for any page index other than the three known ones, leaving that case to the
     * caller.
     */
    @Override
    public boolean handledSubmitStep() {
        boolean handled = true;
        switch (viewPager.getCurrentItem()) {
            case PAGER_INDEX_ENTER_NUMBER:
                onPhoneNumberSubmit();
                break;
            case PAGER_INDEX_CONFIRM_NUMBER:
                onConfirmationCodeSubmit();
                break;
            case PAGER_INDEX_SELECT_OPERATOR:
                onSelectOperatorSubmit();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean handleBackPressed() {
        boolean handled = true;
        switch (viewPager.getCurrentItem()) {
            case PAGER_INDEX_CONFIRM_NUMBER:
                viewPager.setCurrentItem(PAGER_INDEX_ENTER_NUMBER);
                break;
            case PAGER_INDEX_SELECT_OPERATOR:
                finish();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    protected void updateNextButton(int index) {
        switch (index) {
            case PAGER_INDEX_ENTER_NUMBER:
                nextButton.setText(enterPhoneNumberFragment.getButtonResource());
                break;
            case PAGER_INDEX_CONFIRM_NUMBER:
                nextButton.setText(confirmPhoneNumberFragment.getButtonResource());
                break;
            case PAGER_INDEX_SELECT_OPERATOR:
                nextButton.setText(selectOperatorFragment.getButtonResource());
                break;
        }
    }

    /**
     * A fragment's submit request runs only when that fragment's page is the one shown. For
     * example, an ENTER_NUMBER request that arrives while page 1 is visible is dropped, and only a
     * matching request reaches onNextClicked.
     */
    @Override
    public void requestSubmit(BaseLoginActivityFragment.FragmentType originatingFragmentType) {
        switch (viewPager.getCurrentItem()) {
            case PAGER_INDEX_ENTER_NUMBER:
                if (originatingFragmentType != BaseLoginActivityFragment.FragmentType.ENTER_NUMBER) {
                    return;
                }
                break;
            case PAGER_INDEX_CONFIRM_NUMBER:
                if (originatingFragmentType != BaseLoginActivityFragment.FragmentType.CONFIRM_NUMBER) {
                    return;
                }
                break;
            case PAGER_INDEX_SELECT_OPERATOR:
                if (originatingFragmentType != BaseLoginActivityFragment.FragmentType.SELECT_OPERATOR) {
                    return;
                }
                break;
            default:
                return;
        }
        onNextClicked();
    }

    private void onPhoneNumberSubmit() {
        phoneNumber = enterPhoneNumberFragment.getPhoneNumber();
        // A blank number shows an error and stops before any request is sent.
        if (StringUtils.isBlank(phoneNumber)) {
            showError(R.string.invalid_phone_number);
            setProcessingViewVisible(false);
            return;
        }
        // Both the response and the failure callback run their UI work through runOnUiThread.
        WalletSDK.PhoneNumbers.addNumberRequest(this, phoneNumber,
                response -> runOnUiThread(() -> {
                    // Uses the server's message when the response carries one, otherwise the
                    // generic client error.
                    if (!response.isSuccessful()) {
                        if (response.hasError()) {
                            showError(response.getError().getMessageId());
                        } else {
                            showError(R.string.api_client_error);
                        }
                        setProcessingViewVisible(false);
                        return;
                    }
                    // Replaces the typed number with the server's version, then gives it to both
                    // later fragments so they show and use the same value.
                    phoneNumber = ((AddNumberRequest.AddNumberResponse) response).getPhoneNumber();
                    confirmPhoneNumberFragment.setPhoneNumber(phoneNumber);
                    selectOperatorFragment.setPhoneNumber(phoneNumber);
                    viewPager.setCurrentItem(PAGER_INDEX_CONFIRM_NUMBER, true);
                    // Clears any earlier code after moving to the confirm page, so a retry after
                    // Back starts empty.
                    confirmPhoneNumberFragment.clearConfCodeEntry();
                    setProcessingViewVisible(false);
                }),
                () -> {
                    // This callback receives no response, so only the generic error can be shown.
                    runOnUiThread(() -> {
                        showError(R.string.api_client_error);
                        setProcessingViewVisible(false);
                    });
                });
    }

    @SuppressWarnings("Convert2MethodRef")
    private void onConfirmationCodeSubmit() {
        String confirmationCode = confirmPhoneNumberFragment.getConfirmationCode();
        if (StringUtils.isBlank(confirmationCode)) {
            showError(R.string.invalid_confirmation_code);
            // The error is shown directly, but hiding the processing view is posted to the UI
            // thread.
            runOnUiThread(() -> {
                setProcessingViewVisible(false);
            });
            return;
        }
        WalletSDK.PhoneNumbers.confirmNumberRequest(this, phoneNumber, confirmationCode,
                result -> {
                    // Only UI work is posted to the UI thread here; the blocking store call below
                    // runs on the callback's own thread.
                    if (!result.isSuccessful()) {
                        runOnUiThread(() -> {
                            if (result.hasError()) {
                                showError(result.getError().getMessageId());
                            } else {
                                showError(R.string.api_client_error);
                            }
                            setProcessingViewVisible(false);
                        });
                        return;
                    }
                    // Stores the number locally and returns a count. A count of 1 sets
                    // newActivation to true, and a count of 2 sets it to false.
                    long phoneCount = WalletSDK.PhoneNumbers.addPhoneNumberBlocking(this, phoneNumber);
                    Log.d(TAG, "phoneCount = " + phoneCount);
                    newActivation.set(phoneCount == 1);
                    runOnUiThread(() -> {
                        // Moves to operator selection only after the local store call has
                        // returned.
                        viewPager.setCurrentItem(PAGER_INDEX_SELECT_OPERATOR, true);
                        setProcessingViewVisible(false);
                    });
                },
                () -> {
                    runOnUiThread(() -> {
                        showError(R.string.api_client_error);
                        setProcessingViewVisible(false);
                    });
                });
    }

    private void onSelectOperatorSubmit() {
        final String operatorId = selectOperatorFragment.getSelectedOperatorId();
        final String circleId = selectOperatorFragment.getSelectedCircleId();
        // An operator is always required. A circle is also required, but only when
        // LocaleHelper.isIndia() is true.
        if (StringUtils.isBlank(operatorId)) {
            showError(R.string.please_select_an_operator);
            setProcessingViewVisible(false);
            return;
        }
        if (LocaleHelper.isIndia() && StringUtils.isBlank(circleId)) {
            showError(R.string.please_select_a_circle);
            setProcessingViewVisible(false);
            return;
        }
        WalletSDK.Logins.setOperatorRequest(this, phoneNumber, operatorId, circleId, true,
                result -> {
                    // The response is cast to SetOperatorResponse so the updated PhoneNumber can
                    // be read from it.
                    SetOperatorRequest.SetOperatorResponse operatorResult =
                            (SetOperatorRequest.SetOperatorResponse) result;
                    if (!operatorResult.isSuccessful()) {
                        runOnUiThread(() -> {
                            if (operatorResult.hasError()) {
                                showError(operatorResult.getError().getMessageId());
                            } else {
                                // This generic error comes from the browser's own R rather than
                                // the SDK's R used elsewhere in this class.
                                showError(com.alrarel.browser.R.string.api_client_error);
                            }
                            setProcessingViewVisible(false);
                        });
                        return;
                    }
                    // This local PhoneNumber hides the String field of the same name for the rest
                    // of this callback.
                    PhoneNumber phoneNumber = operatorResult.getPhoneNumber();
                    // A nickname is filled in only when none is set and an operator name is
                    // present; the change is then sent to the server with the application context.
                    if (StringUtils.isBlank(phoneNumber.getNickname()) && !StringUtils.isBlank(phoneNumber.getOperatorName())) {
                        phoneNumber.setNickname(WalletSDK.Nicknames.getNicknameForNumber(this, phoneNumber));
                        WalletSDK.PhoneNumbers.updateNumberRequest(getApplicationContext(), phoneNumber);
                    }
                    // The local record is updated on every successful response, whether or not a
                    // nickname was added.
                    WalletSDK.PhoneNumbers.updatePhoneNumberBlocking(this, phoneNumber);

                    // Finishing after the local update means the flow ends with the number already
                    // stored.
                    runOnUiThread(() -> {
                        setProcessingViewVisible(false);
                        finish();
                    });
                },
                () -> {
                    runOnUiThread(() -> {
                        showError(R.string.api_client_error);
                        setProcessingViewVisible(false);
                    });
                });
    }

}
