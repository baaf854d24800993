package com.alrarel.browser.helpers;

import android.app.Application;

import com.ralvonix.ewallet.sdk.LoginMethod;

import org.chromium.base.Log;

/**
 * Crash and sign-up reporting. No crash reporting service is bundled with this build, so the
 * reports go to the log, tagged with the user they concern.
 */
public class FabricHelper {
    private static final String TAG = FabricHelper.class.getSimpleName();

    private static volatile boolean started = false;
    private static volatile String userIdentifier = null;

    public static void start(Application application) {
        started = true;
        Log.i(TAG, "Crash reporting started for " + application.getPackageName());
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    /**
     * A caught exception worth reporting; nothing is reported before start.
     */
    public static void logException(Throwable throwable) {
        if (!started) {
            return;
        }
        Log.e(TAG, "Non-fatal exception, user " + userIdentifier, throwable);
    }

    public static void registrationStart() {
        logEvent("registration_start", null, null);
    }

    public static void logRegistration(LoginMethod method, boolean success) {
        logEvent("sign_up", method, success);
    }

    public static void logLogin(LoginMethod method, boolean success) {
        logEvent("login", method, success);
    }

    public static void registrationComplete(boolean isReturningUser) {
        logEvent(isReturningUser ? "login_complete" : "registration_complete", null, null);
    }

    private static void logEvent(String name, LoginMethod method, Boolean success) {
        if (!started) {
            return;
        }
        Log.i(TAG, "Event " + name + (method != null ? " method=" + method.value() : "")
                + (success != null ? " success=" + success : "") + " user=" + userIdentifier);
    }
}
