package com.ralvonix.ewallet.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.batch.CounterDatabase;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the SDK's comments state: stored balances, generated nicknames, counter keys and
 * batches, login methods and languages.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletSdkRulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WalletTestSupport.resetSdk();
    }

    /** A stored balance is replaced only by one at least as recent; an unknown currency reads 0. */
    @Test
    public void olderBalanceDoesNotReplaceNewer() {
        AccountsDao accounts = AccountsDao.getInstance(app);
        accounts.saveBalance(new Balance("INR", new BigDecimal("30"), 2000));
        accounts.saveBalance(new Balance("INR", new BigDecimal("10"), 1000));
        assertEquals(0, new BigDecimal("30").compareTo(WalletSDK.getBalance(app, "INR").getBalance()));

        accounts.saveBalance(new Balance("INR", new BigDecimal("40"), 2000));
        assertEquals(0, new BigDecimal("40").compareTo(WalletSDK.getBalance(app, "INR").getBalance()));

        Balance none = WalletSDK.getBalance(app, "PHP");
        assertEquals(0, none.getBalance().signum());
        assertEquals(0, none.getUpdatedAt());
    }

    /** Nicknames are "My <operator>", then numbered from 1 while another number uses the name. */
    @Test
    public void generatedNicknamesAreNumberedWhenTaken() {
        AccountsDao accounts = AccountsDao.getInstance(app);
        PhoneNumber first = number("919800000010", null);
        assertEquals("My Airtel", WalletSDK.Nicknames.generateNickname(app, first));

        accounts.insertPhoneNumber(number("919800000010", "My Airtel"));
        // The number itself does not count as a clash.
        assertEquals("My Airtel", WalletSDK.Nicknames.generateNickname(app, first));

        accounts.insertPhoneNumber(number("919800000011", "My Airtel 1"));
        assertEquals("My Airtel 2", WalletSDK.Nicknames.generateNickname(app, number("919800000012", null)));
    }

    private static PhoneNumber number(String number, String nickname) {
        PhoneNumber phone = new PhoneNumber(number, Optional.<String>empty(), "airtel", null, "Airtel", null);
        phone.setNickname(nickname);
        return phone;
    }

    /** countAddTimestamp fills six keys: blanks, then the time in the last; six or more keys get no time. */
    @Test
    public void timestampedCountersHaveSixKeys() throws Exception {
        Clock.setClock(new Clock() {
            @Override
            public long getTime() {
                return 12345L;
            }
        });
        CounterDatabase queue = CounterDatabase.getInstance(app);
        try {
            WalletSDK.Counter.countAddTimestamp(app, "a", "b");
            WalletSDK.Counter.countAddTimestamp(app, "1", "2", "3", "4", "5", "6", "7");
        } finally {
            Clock.setClock(null);
        }
        WalletTestSupport.settleCounters(app);

        List<String[]> keys = new ArrayList<>();
        for (Counter counter : queue.getCounters(50)) {
            String[] row = new String[counter.getKeyCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = counter.getKey(i);
            }
            keys.add(row);
        }
        assertTrue(containsRow(keys, new String[] {"a", "b", "", "", "", "12345"}));
        assertTrue(containsRow(keys, new String[] {"1", "2", "3", "4", "5", "6"}));
    }

    private static boolean containsRow(List<String[]> rows, String[] row) {
        for (String[] r : rows) {
            if (java.util.Arrays.equals(r, row)) {
                return true;
            }
        }
        return false;
    }

    /** A batch the server refuses stays queued for the next flush. */
    @Test
    public void refusedBatchStaysQueued() throws Exception {
        apiserver.ApiServer server = WalletTestSupport.startServerAndInitialize(app);
        try {
            CounterDatabase queue = CounterDatabase.getInstance(app);
            WalletTestSupport.drainCounters(app);
            // A session token the server does not know makes it refuse the batch.
            com.ralvonix.ewallet.sdk.helper.SessionHelper.setSessionToken(app, "stale-token");
            WalletSDK.Counter.count(app, "kept", "back");
            WalletTestSupport.settleCounters(app);

            WalletSDK.Counter.flushCounters(app);

            assertEquals(1, queue.getCounters(50).size());
            assertEquals(0, server.counted("kept", "back"));
        } finally {
            server.stop();
        }
    }

    /** The default method is always enabled; a stored last method that is disabled is dropped. */
    @Test
    public void disabledLastLoginMethodIsDropped() {
        assertTrue(WalletSDK.isLoginMethodEnabled(app, LoginMethod.PHONE));
        assertFalse(WalletSDK.supportsMultipleLoginMethods(app));

        WalletSDK.enableLoginMethod(app, LoginMethod.FACEBOOK, true);
        WalletSDK.Logins.setLastLoginMethod(app, LoginMethod.FACEBOOK);
        assertTrue(WalletSDK.supportsMultipleLoginMethods(app));
        assertEquals(LoginMethod.FACEBOOK, WalletSDK.Logins.getLastLoginMethod(app));

        WalletSDK.enableLoginMethod(app, LoginMethod.FACEBOOK, false);
        assertNull(WalletSDK.Logins.getLastLoginMethod(app));
        assertNull(WalletSDK.getLastLoginMethod(app));
    }

    /** A country's languages come first; a blank or unknown country gets the US ones. */
    @Test
    public void languagesFollowTheCountry() {
        Locale.setDefault(new Locale("hi", "IN"));
        Map<String, String> india = WalletSDK.getSupportedLanguagesForCounty(app, "in");
        assertArrayEquals(new String[] {"en", "hi"}, india.keySet().toArray());

        Locale.setDefault(Locale.US);
        assertArrayEquals(new String[] {"en", "es"},
                WalletSDK.getSupportedLanguagesForCounty(app, "xx").keySet().toArray());
        assertArrayEquals(new String[] {"en", "es"},
                WalletSDK.getSupportedLanguagesForCounty(app, "").keySet().toArray());
    }

    /** A number counts as an active phone once it is the last login number. */
    @Test
    public void lastLoginNumberMakesAnActivePhone() throws Exception {
        com.ralvonix.ewallet.sdk.helper.PhoneNumberHelper.setEnabledPhoneCount(app, 0);
        assertFalse(WalletSDK.hasActivePhone(app));

        com.ralvonix.ewallet.sdk.utility.PrefsUtil.putString(app, "com.ralvonix.ewallet.sdk.LAST_LOGIN_NUMBER", "919800000013");
        assertTrue(WalletSDK.hasActivePhone(app));
    }

    /** Adding a number that is stored already leaves the count of enabled numbers as it was. */
    @Test
    public void addingAStoredNumberAgainKeepsTheCount() throws Exception {
        long[] counts = new long[2];
        Thread add = new Thread(() -> {
            counts[0] = com.ralvonix.ewallet.sdk.helper.PhoneNumberHelper.addPhoneNumberBlocking(app, "919800000021");
            counts[1] = com.ralvonix.ewallet.sdk.helper.PhoneNumberHelper.addPhoneNumberBlocking(app, "919800000021");
        });
        add.start();
        add.join();
        assertEquals(1, counts[0]);
        assertEquals(1, counts[1]);
    }

    /** A top-up with a talktime value and no byte value is a talktime recharge. */
    @Test
    public void topupWithoutByteValueIsTalktime() {
        Map<String, Object> topup = new HashMap<>();
        topup.put("airtime_id", "a1");
        topup.put("product_code", "jio_tt_10");
        topup.put("status", "success");
        topup.put("topup_cost", "10");
        topup.put("topup_currency", "INR");
        topup.put("talktime_value", "10");
        assertTrue(TopupRecord.fromMap(topup).isTalktime());
    }
}
