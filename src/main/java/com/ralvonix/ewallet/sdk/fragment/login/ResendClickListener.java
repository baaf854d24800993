/*
 * Handles the resend button of a confirmation step. When a phone number, a context and an API
 * client are all present, it shows a "code sent" toast and submits the number again with the
 * stored country and the default language. The toast is shown before the request starts, and
 * neither callback acts on the result. If any of the three pieces is missing, the click does
 * nothing.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.api.user.SubmitPhoneRequest;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;

class ResendClickListener implements View.OnClickListener {
    final PhoneConfirmationStep owner;

    ResendClickListener(PhoneConfirmationStep owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.phoneNumber != null) {
            Context context = owner.getContext();
            if(context != null) {
                JanaApiClient apiClient = ApiClientProvider.getClient(context);
                if(apiClient != null) {
                    Toast.makeText(context, R.string.confirmation_code_sent,
                            Toast.LENGTH_LONG).show();
                    final String countryCode = LocaleHelper.getCountry(context);
                    final String languageCode = LocaleHelper.getDefaultLanguage();
                    apiClient.doRequest(
                            new SubmitPhoneRequest(owner.phoneNumber, countryCode, languageCode),
                            new ResendSuccessCallback(this),
                            new ResendFailureCallback(this)
                    );
                }
            }
        }
    }
}
