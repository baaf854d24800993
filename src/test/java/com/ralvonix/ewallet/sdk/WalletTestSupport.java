package com.ralvonix.ewallet.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.batch.CounterDatabase;
import com.ralvonix.ewallet.sdk.database.store.UserCreditStore;
import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.Continuation;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Shared set-up of the wallet SDK tests: a fresh SDK (its singletons hold the previous test's
 * application), the API stand-in, and waiting for the SDK's background threads.
 */
final class WalletTestSupport {

    static final String HOST_APP = "com.alrarel.browser";

    private WalletTestSupport() {
    }

    static void resetSdk() throws Exception {
        setStatic(PrefsUtil.class, "preferences");
        setStatic(ApiClientProvider.class, "client");
        setStatic(AccountsDao.class, "instance");
        setStatic(CounterDatabase.class, "instance");
        setStatic(UserCreditStore.class, "instance");
        setStatic(FcmTokenHelper.class, "firebaseApp");
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts the API stand-in and initializes the SDK against it, as the browser does. */
    static ApiServer startServerAndInitialize(Context context) throws Exception {
        resetSdk();
        ApiServer server = ApiServer.start();
        server.pointAppHere();
        WalletSDK.initialize(context, HOST_APP, 1115, "instance-1", "IN", null);
        return server;
    }

    /** Logs in with a phone number through the SDK's login calls; returns the session token. */
    static String login(final Context context, ApiServer server, String phoneNumber) throws Exception {
        final Object[] result = new Object[1];
        WalletSDK.Logins.submitLoginRequest(context, phoneNumber,
                response -> result[0] = response, () -> result[0] = "failed");
        await(() -> result[0] != null);
        String code = server.issuedCode(phoneNumber);
        result[0] = null;
        WalletSDK.Logins.confirmPhoneRequest(context, phoneNumber, code, "ad-id",
                response -> result[0] = response, () -> result[0] = "failed");
        await(() -> result[0] != null);
        WalletSDK.Logins.onConfirmationSuccess(context,
                (com.ralvonix.ewallet.sdk.api.user.ConfirmPhoneRequest.PhoneLoginResponse) result[0],
                LoginMethod.PHONE);
        return WalletSDK.getSessionToken(context);
    }

    /** Waits until the counters queued so far are stored, then flushes until none is left. */
    static void drainCounters(final Context context) throws Exception {
        settleCounters(context);
        final CounterDatabase queue = CounterDatabase.getInstance(context);
        final Field refreshing = com.ralvonix.ewallet.sdk.helper.Counter.class.getDeclaredField("currentlyRefreshing");
        refreshing.setAccessible(true);
        // Also waits for a flush running on another thread (e.g. initialize's) to end.
        await(() -> {
            WalletSDK.Counter.flushCounters(context);
            return queue.getCounters(50).isEmpty()
                    && !((java.util.concurrent.atomic.AtomicBoolean) refreshing.get(null)).get();
        });
    }

    /** Waits until the counters queued so far are stored (the queue saves them in order). */
    static void settleCounters(Context context) throws Exception {
        final boolean[] done = new boolean[1];
        CounterDatabase.getInstance(context).execute(new Query<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new Continuation<Void>() {
            @Override
            public void run(Void result) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
