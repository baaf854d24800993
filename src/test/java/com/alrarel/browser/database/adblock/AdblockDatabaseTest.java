package com.alrarel.browser.database.adblock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad blocker's whitelist: the daily list replaces the stored one, a repeated domain is kept
 * once, and the asynchronous read answers on the caller's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AdblockDatabaseTest {

    @Test
    public void whitelistIsReplacedByEachListAndReadBack() throws Exception {
        AdblockDatabase db = AdblockDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.setWhitelistedDomains(new String[] {"old.example", "kept.example"});
        db.setWhitelistedDomains(new String[] {"news.example", "shop.example", "news.example"});
        db.addWhitelistedDomain("shop.example");

        assertEquals(new HashSet<>(Arrays.asList("news.example", "shop.example")),
                db.getWhitelistedDomains());

        AtomicReference<Set<String>> delivered = new AtomicReference<>();
        db.getWhitelistedDomains(delivered::set);
        for (int i = 0; i < 100 && delivered.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, delivered.get().size());

        db.setWhitelistedDomains(new String[0]);
        assertEquals(0, db.getWhitelistedDomains().size());
    }
}
