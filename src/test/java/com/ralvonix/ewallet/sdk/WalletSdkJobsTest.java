package com.ralvonix.ewallet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.activity.EWalletCountryPickerActivity;
import com.ralvonix.ewallet.sdk.activity.account.EWalletEditNumberActivity;
import com.ralvonix.ewallet.sdk.activity.login.EWalletPhoneLoginActivity;
import com.ralvonix.ewallet.sdk.api.topup.TopupRequest;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.batch.CounterDatabase;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.store.UserCreditStore;
import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.service.FCMInstanceIdService;
import com.ralvonix.ewallet.sdk.service.FCMMessagingService;
import com.ralvonix.ewallet.sdk.service.HourlyJobService;
import com.ralvonix.ewallet.sdk.utility.Continuation;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

/**
 * One test per job of the wallet SDK's public API, each through the SDK as the browser
 * calls it, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletSdkJobsTest {

    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = WalletTestSupport.startServerAndInitialize(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Initialize keeps the host's ids and country, counts itself and schedules the hourly job. */
    @Test
    public void initializeStoresHostAndCountsIt() throws Exception {
        assertEquals(WalletTestSupport.HOST_APP, WalletSDK.getHostApp(app));
        assertEquals(Integer.valueOf(1115), WalletSDK.getHostAppVersion(app));
        assertEquals("IN", WalletSDK.getUserCountry(app));

        WalletTestSupport.await(() -> {
            WalletSDK.flushCounters(app);
            Thread.sleep(50);
            return server.counted("ewallet", "initialize", WalletTestSupport.HOST_APP, "289") == 1;
        });
        assertNotNull(new FirebaseJobDispatcher(new GooglePlayDriver(app))
                .getScheduledJob("com.ralvonix.ewallet.sdk.HourlyJobService"));
    }

    /** A phone login (user/login, user/confirm) starts a session; destroying it ends it. */
    @Test
    public void phoneLoginStartsSessionAndDestroyEndsIt() throws Exception {
        assertFalse(WalletSDK.isLoggedIn(app));

        String token = WalletTestSupport.login(app, server, "919800000001");

        assertTrue(WalletSDK.isLoggedIn(app));
        assertNotNull(token);
        assertNotNull(WalletSDK.getUserId(app));
        assertEquals(LoginMethod.PHONE, WalletSDK.getLastLoginMethod(app));

        WalletSDK.destroyEWalletSession(app);
        assertFalse(WalletSDK.isLoggedIn(app));
        assertNull(WalletSDK.getUserId(app));
    }

    /** Choosing a country in the SDK's picker stores it and closes the picker. */
    @Test
    public void countryPickerStoresChosenCountry() {
        ActivityController<EWalletCountryPickerActivity> controller =
                Robolectric.buildActivity(EWalletCountryPickerActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.country_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);

        RecyclerView.ViewHolder kenya = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.country_name);
            if ("Kenya".contentEquals(name.getText())) {
                kenya = list.getChildViewHolder(list.getChildAt(i));
            }
        }
        assertNotNull(kenya);
        kenya.itemView.performClick();

        assertEquals("KE", WalletSDK.getUserCountry(app));
        assertEquals("254", LocaleHelper.getCountryCode(app));
        assertTrue(controller.get().isFinishing());
    }

    /** A forced refresh stores the server's balance (user/get_balance). */
    @Test
    public void forcedBalanceRefreshStoresServerBalance() throws Exception {
        WalletTestSupport.login(app, server, "919800000002");
        final AccountsDao accounts = AccountsDao.getInstance(app);
        accounts.saveBalance(new Balance("INR", new BigDecimal("5"), -1));

        WalletSDK.forceBalanceRefresh(app);

        WalletTestSupport.await(() -> WalletSDK.getBalance(app).getUpdatedAt() >= 0);
        Balance balance = WalletSDK.getBalance(app);
        assertEquals("INR", balance.getCurrency());
        assertEquals(0, balance.getBalance().compareTo(BigDecimal.ZERO));
    }

    /** A number added and confirmed (user/add_number, user/confirm_add_number) is stored. */
    @Test
    public void addedNumberIsConfirmedAndStored() throws Exception {
        WalletTestSupport.login(app, server, "919800000003");
        final Object[] result = new Object[1];
        WalletSDK.PhoneNumbers.addNumberRequest(app, "919800000004", r -> result[0] = r, () -> result[0] = "failed");
        WalletTestSupport.await(() -> result[0] != null);
        assertTrue(((JanaApiResponse) result[0]).isSuccessful());

        result[0] = null;
        WalletSDK.PhoneNumbers.confirmNumberRequest(app, "919800000004", server.issuedCode("919800000004"),
                r -> result[0] = r, () -> result[0] = "failed");
        WalletTestSupport.await(() -> result[0] != null);
        assertTrue(((JanaApiResponse) result[0]).isSuccessful());

        WalletSDK.PhoneNumbers.updatePhoneNumbersBlocking(app);
        final PhoneNumber[] stored = new PhoneNumber[1];
        WalletSDK.PhoneNumbers.getPhoneNumberAsync(app, "919800000004", new Continuation<PhoneNumber>() {
            @Override
            public void run(PhoneNumber phoneNumber) {
                stored[0] = phoneNumber;
            }
        });
        WalletTestSupport.await(() -> stored[0] != null);
        assertEquals(2, WalletSDK.getEnabledPhoneCount(app));
    }

    /** A top-up beyond the balance is refused (topup/request_topup); the history call stores none. */
    @Test
    public void topupBeyondBalanceIsRefused() throws Exception {
        WalletTestSupport.login(app, server, "919800000005");

        TopupRequest.TopupResponse response =
                WalletSDK.TopupApi.requestTopup(app, "airtel_tt_10", "919800000005", "key-1");

        assertFalse(response.isSuccessful());
        assertTrue(response.hasError());
        assertTrue(WalletSDK.CreditHistory.periodicallyUpdateCreditHistory(app, 0L, true));
        assertEquals(0, UserCreditStore.getInstance(app).getHandler().length);
    }

    /** Queued counters go to the server as one batch (batch/counter) and leave the queue. */
    @Test
    public void countersAreFlushedAsOneBatch() throws Exception {
        final CounterDatabase queue = CounterDatabase.getInstance(app);
        WalletTestSupport.drainCounters(app);

        WalletSDK.Counter.count(app, "test", "a");
        WalletSDK.Counter.count(app, "test", "a");
        WalletSDK.Counter.count(app, "test", "b");
        WalletTestSupport.settleCounters(app);
        assertEquals(3, queue.getCounters(50).size());

        WalletSDK.Counter.flushCounters(app);

        assertEquals(2, server.counted("test", "a"));
        assertEquals(1, server.counted("test", "b"));
        assertTrue(queue.getCounters(50).isEmpty());
    }

    /** A balance_change message delivered to the SDK's FCM service is stored. */
    @Test
    public void fcmBalanceMessageIsStored() throws Exception {
        RemoteMessage message = new RemoteMessage.Builder("wallet")
                .addData("event_id", "balance_change")
                .addData("currency_code", "INR")
                .addData("amount", "12.50")
                .addData("balance_timestamp", "1000")
                .build();

        assertTrue(FirebaseMessagingService.deliver(app, FCMMessagingService.class, message));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FCMMessagingService.class, started).create().startCommand(0, 1);

        WalletTestSupport.await(() -> WalletSDK.getBalance(app, "INR").getUpdatedAt() == 1000);
        assertEquals(0, new BigDecimal("12.50").compareTo(WalletSDK.getBalance(app, "INR").getBalance()));
    }

    /** A refreshed FCM token is kept and sent to the server (fcm/add_token). */
    @Test
    public void refreshedFcmTokenIsSynced() throws Exception {
        WalletTestSupport.login(app, server, "919800000006");

        Robolectric.buildService(FCMInstanceIdService.class).create().get().onTokenRefresh();

        final String token = FcmTokenHelper.getFcmToken(app);
        assertNotNull(token);
        WalletTestSupport.await(() -> (token + "|" + WalletSDK.getSessionToken(app)).equals(
                com.ralvonix.ewallet.sdk.utility.PrefsUtil.getString(app, "com.ralvonix.ewallet.sdk.FCM_TOKEN_SYNCED")));
    }

    /** The hourly job, when run by the dispatcher, flushes the queued counters. */
    @Test
    public void hourlyJobFlushesCounters() throws Exception {
        WalletTestSupport.drainCounters(app);
        WalletSDK.Counter.count(app, "hourly", "job");
        WalletTestSupport.settleCounters(app);

        assertTrue(new FirebaseJobDispatcher(new GooglePlayDriver(app))
                .runJob("com.ralvonix.ewallet.sdk.HourlyJobService"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HourlyJobService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(HourlyJobService.class, started).create().startCommand(0, 1);

        WalletTestSupport.await(() -> server.counted("hourly", "job") == 1);
    }

    /** The registration flow opens the SDK's phone login screen with the number. */
    @Test
    public void registrationFlowOpensPhoneLogin() {
        WalletSDK.startRegistrationFlow(app, LoginMethod.PHONE, "919800000007");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EWalletPhoneLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("919800000007", started.getStringExtra("phone_number"));
    }

    /** The edit-number screen saves a new nickname (user/update_number) and closes. */
    @Test
    public void editNumberScreenSavesNickname() throws Exception {
        WalletTestSupport.login(app, server, "919800000008");
        WalletSDK.PhoneNumbers.updatePhoneNumbersBlocking(app);

        Intent intent = new Intent(app, EWalletEditNumberActivity.class).putExtra("phone_number", "919800000008");
        final ActivityController<EWalletEditNumberActivity> controller =
                Robolectric.buildActivity(EWalletEditNumberActivity.class, intent).setup();
        final EditText nickname = controller.get().findViewById(R.id.edit_number_nickname);
        WalletTestSupport.await(() -> nickname.getText().length() > 0);
        nickname.setText("Work phone");
        controller.get().findViewById(R.id.edit_number_save).performClick();

        WalletTestSupport.await(() -> controller.get().isFinishing());
        assertEquals("Work phone", AccountsDao.getInstance(app).getPhoneNumber("919800000008").getNickname());
    }
}
