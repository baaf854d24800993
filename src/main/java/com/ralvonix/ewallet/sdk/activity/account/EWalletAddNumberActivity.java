package com.ralvonix.ewallet.sdk.activity.account;

import android.content.Intent;
import android.os.Bundle;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.BaseStepActivity;
import com.ralvonix.ewallet.sdk.api.user.AddNumberRequest;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.fragment.login.BaseLoginStep;
import com.ralvonix.ewallet.sdk.fragment.login.EnterPhoneStep;
import com.ralvonix.ewallet.sdk.fragment.login.OperatorSelectFragment;
import com.ralvonix.ewallet.sdk.fragment.login.PhoneConfirmationStep;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.helper.LoginHelper;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberDao;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberHelper;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a phone number to the logged-in user's wallet: the number (user/add_number), the code sent
 * to it (user/confirm_add_number), then its operator and circle (operator/set). The added number
 * is stored and returned to the caller under {@link PhoneNumberHelper#getAddNumberActivityResultKey()}.
 */
public class EWalletAddNumberActivity extends BaseStepActivity implements BaseLoginStep.StepListener {

    private static final String TAG = EWalletAddNumberActivity.class.getSimpleName();

    String phoneNumber;
    private EnterPhoneStep phoneStep;
    private PhoneConfirmationStep confirmationStep;
    private OperatorSelectFragment operatorStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra("sim_flow_source");
        Counter.countAddTimestamp(this, UiEvent.EWALLET.key(), UiEvent.START_ADD_NUMBER_FLOW.key(),
                source == null ? "" : source);
    }

    @Override
    protected void initSteps() {
        phoneStep = new EnterPhoneStep();
        confirmationStep = new PhoneConfirmationStep();
        operatorStep = new OperatorSelectFragment();
    }

    @Override
    protected List<BaseLoginStep> createSteps() {
        List<BaseLoginStep> steps = new ArrayList<>();
        steps.add(phoneStep);
        steps.add(confirmationStep);
        steps.add(operatorStep);
        return steps;
    }

    @Override
    protected UiEvent getStepEvent(int step) {
        switch (step) {
            case 0:
                return UiEvent.PHONE_NUMBER;
            case 1:
                return UiEvent.CONF_CODE;
            case 2:
                return UiEvent.SELECT_OPERATOR;
            default:
                return UiEvent.BLANK;
        }
    }

    @Override
    protected UiEvent getPageEvent() {
        return UiEvent.ADD_NUMBER_FLOW;
    }

    @Override
    protected void trackStepTiming(int step, UiEvent stepEvent, UiEvent completionEvent) {
        Counter.countAddTimestamp(this, UiEvent.EWALLET.key(), stepEvent.key(), getStepEvent(step).key(),
                completionEvent.key());
    }

    @Override
    protected void onStepSelected(int step) {
        switch (step) {
            case 0:
                submitButton.setText(phoneStep.getSubmitButtonText());
                break;
            case 1:
                submitButton.setText(confirmationStep.getConfirmButtonText());
                break;
            case 2:
                submitButton.setText(operatorStep.getFinishButtonResId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onStepChanged(BaseLoginStep.Step step) {
        if (getCurrentStep() != null && getCurrentStep().getStep() == step) {
            submitStep();
        }
    }

    @Override
    public boolean handleBackPress() {
        int position = viewPager.getCurrentItem();
        if (position > 0) {
            viewPager.setCurrentItem(position - 1, true);
            return true;
        }
        return false;
    }

    @Override
    protected boolean isPageValid() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                submitPhoneNumber();
                break;
            case 1:
                submitConfirmationCode();
                break;
            case 2:
                submitOperator();
                break;
            default:
                return false;
        }
        return true;
    }

    private void submitPhoneNumber() {
        phoneNumber = phoneStep.getFullPhoneNumber();
        if (FormatUtil.isBlank(phoneNumber)) {
            showToast(R.string.invalid_phone_number);
            setProcessing(false);
            return;
        }
        PhoneNumberDao.addNumberRequest(this, phoneNumber, new JanaApiResponse.Callback() {
            @Override
            public void onResponse(final JanaApiResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onNumberSubmitted(response);
                    }
                });
            }
        }, new AddNumberFailureCallback(this));
    }

    void onNumberSubmitted(JanaApiResponse response) {
        if (!response.isSuccessful()) {
            showToast(response.hasError() ? response.getError().getMessageId() : R.string.api_client_error);
            setProcessing(false);
            return;
        }
        // The server's form of the number is used from here on.
        String number = ((AddNumberRequest.AddNumberResponse) response).getPhoneNumber();
        if (!FormatUtil.isBlank(number)) {
            phoneNumber = number;
        }
        confirmationStep.setPhoneNumber(phoneNumber);
        operatorStep.setPhoneNumber(phoneNumber);
        viewPager.setCurrentItem(1, true);
        confirmationStep.clearInput();
        setProcessing(false);
    }

    private void submitConfirmationCode() {
        String code = confirmationStep.getInputText();
        if (FormatUtil.isBlank(code)) {
            showToast(R.string.invalid_confirmation_code);
            setProcessing(false);
            return;
        }
        PhoneNumberDao.confirmNumberRequest(this, phoneNumber, code, new JanaApiResponse.Callback() {
            @Override
            public void onResponse(final JanaApiResponse response) {
                if (response.isSuccessful()) {
                    // Stored and counted before the operator is chosen.
                    PhoneNumberDao.addPhoneNumberBlocking(EWalletAddNumberActivity.this, phoneNumber);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onNumberConfirmed(response);
                    }
                });
            }
        }, new AddNumberFailureCallback(this));
    }

    void onNumberConfirmed(JanaApiResponse response) {
        if (!response.isSuccessful()) {
            showToast(response.hasError() ? response.getError().getMessageId() : R.string.api_client_error);
            setProcessing(false);
            return;
        }
        viewPager.setCurrentItem(2, true);
        setProcessing(false);
    }

    private void submitOperator() {
        String operatorKey = operatorStep.getOperatorKey();
        String circleKey = operatorStep.getCircleKey();
        if (FormatUtil.isBlank(operatorKey)) {
            showToast(R.string.please_select_an_operator);
            setProcessing(false);
        } else if (LocaleHelper.isIndia(this) && FormatUtil.isBlank(circleKey)) {
            showToast(R.string.please_select_a_circle);
            setProcessing(false);
        } else {
            JanaApiClient client = ApiClientProvider.getClient(this);
            LoginHelper.setOperatorRequest(this, phoneNumber, operatorKey, circleKey, false,
                    new AddNumberCallback(this, client), new SetOperatorFailureCallback(this));
        }
    }

    /**
     * Hands the added number back to the activity that started the flow.
     */
    void updateSmsNumbers(PhoneNumber number) {
        Intent result = new Intent();
        result.putExtra(PhoneNumberHelper.getAddNumberActivityResultKey(), number.getNumber());
        setResult(RESULT_OK, result);
    }
}
