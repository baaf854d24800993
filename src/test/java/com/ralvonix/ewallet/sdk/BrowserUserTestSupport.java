package com.ralvonix.ewallet.sdk;

import android.content.Context;

import com.alrarel.browser.api.registration.RegisterBrowserUserRequest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.helpers.UserIdHelper;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.models.install_referrer.InstallReferrerAttributes;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.WalletWrapper;

import apiserver.ApiServer;

/**
 * Browser tests' set-up of a registered user, as the first run leaves it: the wallet SDK logged in
 * against the API stand-in, then v2/register with the wallet user, its session and points stored.
 */
public final class BrowserUserTestSupport {
    private BrowserUserTestSupport() {
    }

    /** Starts the API stand-in and initializes the wallet SDK against it, no one logged in. */
    public static ApiServer startServerForWallet(Context context) throws Exception {
        return WalletTestSupport.startServerAndInitialize(context);
    }

    /** Logs in to the wallet with a phone number (user/login, user/confirm), as sign-in leaves it. */
    public static void logIntoWallet(Context context, ApiServer server, String phoneNumber) throws Exception {
        WalletTestSupport.login(context, server, phoneNumber);
    }

    /** Starts the API stand-in and registers a browser user on it; the caller stops the server. */
    public static ApiServer startServerAndRegister(Context context, String phoneNumber) throws Exception {
        ApiServer server = WalletTestSupport.startServerAndInitialize(context);
        WalletTestSupport.login(context, server, phoneNumber);
        registerWithBrowser("");
        return server;
    }

    /**
     * v2/register for the wallet user logged in, with a promo code ("" for none), as first run
     * does it: the session, points and registration status are stored.
     */
    public static void registerWithBrowser(String promoCode) throws Exception {
        ApiClient.setInstance(null);
        RegisterBrowserUserRequest.RegisterBrowserUserResponse response = ApiClient.doRequestPreRegistration(
                new RegisterBrowserUserRequest(WalletWrapper.getInstance().getUserCountry(),
                        WalletWrapper.getInstance().getUserId(), new InstallReferrerAttributes(), promoCode))
                .getResponse();
        UserIdHelper.setUserId(response.getBrowserId());
        AuthHelper.setSessionToken(response.getSessionToken());
        PointsManager.updatePointsInfo(response.getPointsInfo());
        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.REGISTERED);
    }

    /** Lets the app's start initialize the SDK again, as in a new process; its stored state stays. */
    public static void newProcess() throws Exception {
        WalletTestSupport.resetSdk();
    }
}
