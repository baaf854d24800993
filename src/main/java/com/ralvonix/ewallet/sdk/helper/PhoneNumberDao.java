package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.user.AddNumberRequest;
import com.ralvonix.ewallet.sdk.api.user.ConfirmAddNumberRequest;
import com.ralvonix.ewallet.sdk.api.user.UpdateNumberRequest;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;

/**
 * The user's phone numbers: the stored ones ({@link PhoneNumberHelper}) and the wallet API calls
 * that add, confirm and update them (user/add_number, user/confirm_add_number,
 * user/update_number).
 */
public class PhoneNumberDao extends PhoneNumberHelper {

    private static final String TAG = PhoneNumberDao.class.getSimpleName();

    /**
     * Asks the server to add a number to the account; it sends a confirmation code to it.
     */
    public static void addNumberRequest(Context context, String phoneNumber,
                                        JanaApiResponse.Callback callback,
                                        JanaApiResponse.FailureCallback failureCallback) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            failureCallback.onFailure();
            return;
        }
        client.doRequest(new AddNumberRequest(SessionHelper.getSessionToken(context), phoneNumber,
                LocaleHelper.getDefaultLanguage()), callback, failureCallback);
    }

    public static void confirmNumberRequest(Context context, String phoneNumber, String confirmationCode,
                                            JanaApiResponse.Callback callback,
                                            JanaApiResponse.FailureCallback failureCallback) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            failureCallback.onFailure();
            return;
        }
        client.doRequest(new ConfirmAddNumberRequest(SessionHelper.getSessionToken(context), phoneNumber,
                confirmationCode), callback, failureCallback);
    }

    /**
     * Sends the number's details (nickname, enabled...) to the server without waiting for the
     * answer.
     */
    public static void updateNumberRequest(Context context, PhoneNumber phoneNumber) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client != null) {
            client.doAsyncRequest(new UpdateNumberRequest(SessionHelper.getSessionToken(context), phoneNumber));
        }
    }

    /**
     * Blocking: must not run on the main thread.
     */
    public static void setMobileBrand(Context context, String phoneNumber, String mobileBrand) {
        AccountsDao.getInstance(context).updateMobileBrand(phoneNumber, mobileBrand);
    }

    /**
     * Blocking: must not run on the main thread.
     */
    public static void setOperatorLogo(Context context, String phoneNumber, String operatorLogoUrl) {
        AccountsDao.getInstance(context).updateOperatorLogo(phoneNumber, operatorLogoUrl);
    }
}
