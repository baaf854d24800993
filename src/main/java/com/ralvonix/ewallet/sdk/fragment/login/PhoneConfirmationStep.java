/*
 * Login step where the user enters a confirmation code for a phone number. setPhoneNumber stores
 * the number and rebuilds the description, which embeds the formatted number, and the resend
 * button submits the number again through ResendClickListener. validateInput enables the
 * activity's next button only for input exactly four characters long, and only while this step is
 * the current one. clearInput and setDisplayText let the host reset or fill the field, and both do
 * nothing before the views are bound.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.InputHelper;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

public class PhoneConfirmationStep extends BaseLoginStep {
    private static final String TAG = PhoneConfirmationStep.class.getSimpleName();
    protected EditText inputField;
    protected TextView resendButton;
    /**
     * Package-private so ResendClickListener can read it. While it is null, getDescriptionText
     * returns null and the description stays hidden.
     */
    String phoneNumber = null;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void validateInput() {
        if(canHandleStep()) {
            String text = getInputText();
            // For example, "123" or "12345" keep the next button disabled, and "1234" enables it.
            if(FormatUtil.isBlank(text) || text.length() != 4)
                setProgressVisible(false);
            else setProgressVisible(true);
        }
    }

    /**
     * The keyboard adjust mode is set when this page becomes visible, using a 600 dp threshold.
     * For example, 1280 px at density 2.0 is 640 dp and resizes, while 1024 px at 2.0 is 512 dp
     * and pans.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float heightDp = displayMetrics.heightPixels / displayMetrics.density;
            InputHelper.setSoftInputMode(inputField,
                    heightDp >= 600 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE :
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override public void bindViews(View rootView) {
        inputField = (EditText) rootView.findViewById(R.id.login_phone_confirmation_input);
        resendButton = (TextView) rootView.findViewById(R.id.login_phone_confirmation_resend_button);
    }

    @Override public void setupViews() {
        setupInputs();
        setupResendButton();
    }

    @Override public void refreshViews() {
        super.refreshViews();
        // The hint and the resend label are applied again on every refresh, after the base class
        // updates the headline and description.
        this.inputField.setHint(R.string.conf_code_edit_text_hint);
        this.resendButton.setText(R.string.resend_otp);
    }

    @Override public int getLayoutResId() {
        return R.layout.ewallet_fragment_confirm_phone_number;
    }

    public int getConfirmButtonText() {
        return R.string.confirm;
    }

    @Override public int getTitleResId() {
        return R.string.verify_your_number;
    }

    @Override public int getDescriptionResId() {
        return R.string.enter_otp_copy_2;
    }

    @Override protected String getDescriptionText() {
        // Returns null, which hides the description, until a number is set and a context exists.
        // After that, "+" plus the formatted number is passed as the format argument of the
        // description string.
        String description = null;
        if (!FormatUtil.isBlank(phoneNumber) && getContext() != null)
            description = getString(getDescriptionResId(), "+"
                    + FormatUtil.formatNumber(getContext(), phoneNumber));

        return description;
    }

    @Override public Step getStep() {
        return Step.CONFIRM_NUMBER;
    }

    private void setupInputs() {
        applyBottomPadding(inputField);
        setEnterActionListener(inputField);
        watchText(inputField);
    }

    private void setupResendButton(){
        this.resendButton.setOnClickListener(new ResendClickListener(this));
    }

    public void setPhoneNumber(String number) {
        this.phoneNumber = number;
        // Safe before binding, because updateDescription checks the description view for null.
        updateDescription();
    }

    public void clearInput() {
        if(inputField != null) {
            inputField.setText("");
        }
    }

    public void setDisplayText(String text) {
        if(inputField != null) {
            inputField.setText(text);
        }
    }

    public String getInputText() {
        // Falls back to null rather than "", so before binding validateInput gets null and keeps
        // the next button disabled.
        return textOrDefault(inputField, null);
    }
}
