/*
 * Starts a phone login by submitting the number, country and language to "user/login", optionally
 * with a captcha token. Both constructors share addArgs, so the common arguments are set the same
 * way. LoginResponse treats a reply without a "phone_number" string as unsuccessful and exposes
 * the number the server returned.
 */
package com.ralvonix.ewallet.sdk.api.user;

import android.support.annotation.Keep;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.HostAppRequest;

import okhttp3.Response;

public class SubmitPhoneRequest extends HostAppRequest {

    public SubmitPhoneRequest(String phoneNo, String countryCode, String language) {
        super();
        addArgs(phoneNo, countryCode, language);
    }

    /**
     * Same as the three-argument form, with the captcha token added after the common arguments.
     */
    public SubmitPhoneRequest(String phoneNo, String countryCode, String language, String captchaToken) {
        super();
        addArgs(phoneNo, countryCode, language);
        addArg("captcha_token", captchaToken);
    }

    private void addArgs(String phoneNo, String countryCode, String language) {
        addArg("phone_number", phoneNo);
        addArg("country", countryCode);
        addArg("language", language);
    }

    @Override
    protected String endpoint() {
        return "user/login";
    }

    @Override
    public JanaApiResponse parseResponse(Response response) {
        return createResponse(response);
    }

    public LoginResponse createResponse(Response response) {
        return new LoginResponse(response);
    }



    @Keep
    public static class LoginResponse extends JanaApiResponse {
        private String phoneNumber;

        public LoginResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Does not call super.parseExtra(); only a null number fails, and an empty one still
            // passes.
            phoneNumber = getResponseDataItem(String.class, "phone_number");
            if (phoneNumber == null) {
                setSuccessful(false);
            }
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }


}
