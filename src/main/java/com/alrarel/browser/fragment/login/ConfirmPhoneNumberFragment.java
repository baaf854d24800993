/*
 * Runs the confirmation-code step. It enables the activity's Next button only for a four-character
 * code, submits on Enter or IME done through the base wiring, and shows the number given to
 * setPhoneNumber formatted for the stored country. setPhoneNumber should be called before onView,
 * which refreshes the displayed strings.
 */
package com.alrarel.browser.fragment.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alrarel.browser.R;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.chrome.browser.autofill.PhoneNumberUtil;

public class ConfirmPhoneNumberFragment extends BaseLoginActivityFragment {

    private static final String TAG = ConfirmPhoneNumberFragment.class.getSimpleName();
    private EditText confirmationCodeInput;
    private TextView resendConfirmationCode;
    private TextView phoneNumberTextView;
    private String phoneNumber = null;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.CONFIRM_NUMBER;
    }

    @Override
    public void validateInputs() {
        if (isCurrentFragment()) {
            String confCode = getConfirmationCode();
            // The blank check comes first, so a null code from a missing input never reaches
            // length(). For example, "123" leaves Next disabled and "1234" enables it.
            boolean validInput = !StringUtils.isBlank(confCode)
                    && confCode.length() == 4;

            enableNextButton(validInput);
        }
    }

    @Override
    public void findViews(View root) {
        confirmationCodeInput = (EditText) root
                .findViewById(R.id.login_phone_confirmation_input);
        resendConfirmationCode = (TextView) root
                .findViewById(R.id.login_phone_confirmation_resend_button);
        phoneNumberTextView = (TextView) root.findViewById(R.id.phone_number);
    }

    @Override
    public void onView() {
        // Validates first, then shows the Next button and redraws the number in case
        // setPhoneNumber was called after the view was built.
        super.onView();
        showButton();
        updateStrings();
    }

    @Override
    public void initViews() {
        setUpConfirmationCodeInput();
        setUpResendConfirmationCode();
    }

    @Override
    public void updateStrings() {
        if (resendConfirmationCode != null) {
            resendConfirmationCode.setText(R.string.resend_otp);
        }

        if (phoneNumberTextView != null) {
            // Formats with the stored country rather than a prefix typed into the field.
            phoneNumberTextView.setText(PhoneNumberUtil.formatForDisplay(phoneNumber, LocaleHelper.getCountry()));
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_confirm_phone_number;
    }

    @Override
    public int getButtonResource() {
        return R.string.confirm;
    }

    public void setConfirmationCode(String input) {
        if (confirmationCodeInput != null) {
            // Setting the text fires the text watcher, so a code filled in this way is validated
            // like a typed one.
            confirmationCodeInput.setText(input);
        }
    }

    private void setUpConfirmationCodeInput() {
        initSubmitOnEnter(confirmationCodeInput);
        initValidateOnTextChange(confirmationCodeInput);
    }

    private void setUpResendConfirmationCode() {
        resendConfirmationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A toast is shown only when a number has been set and the fragment still has a
                // context.
                if (phoneNumber != null) {
                    Context context = getContext();
                    if (context != null) {
                        Toast.makeText(context, R.string.confirmation_code_sent, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void clearConfCodeEntry() {
        if (null != confirmationCodeInput) {
            confirmationCodeInput.setText("");
        }
    }

    public String getConfirmationCode() {
        // Returns null, not an empty string, when the input view was not found.
        return getInputText(confirmationCodeInput, null);
    }
}
