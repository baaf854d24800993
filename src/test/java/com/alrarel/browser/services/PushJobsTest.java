package com.alrarel.browser.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.database.point_boost.PointBoostDatabase;
import com.alrarel.browser.database.topup.TopupDatabase;
import com.alrarel.browser.events.DisbursementEvent;
import com.alrarel.browser.gcmmessage.RichGcmMessageType;
import com.alrarel.browser.managers.AdRetargetingManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.models.points.PointsInfo;
import com.alrarel.browser.notifications.AlrarelBrowserNotificationType;
import com.alrarel.browser.notifications.BaseAlrarelBrowserNotification;
import com.alrarel.browser.receivers.AlrarelBrowserGCMReceiver;
import com.alrarel.browser.receivers.NotificationDeletedReceiver;
import com.alrarel.browser.utilities.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Push intake, its rich messages and server-driven notifications, each delivered as
 * GCM delivers it: to the manifest's receiver, which queues the work for the notification service
 * (job 100), then run by that service; and notification dismissal.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AlrarelBrowserNotificationType.initializeNotificationChannels();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** Delivers a push to the GCM receiver, then runs the queued work as the job scheduler would. */
    private void push(String... keyValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        new AlrarelBrowserGCMReceiver().onReceive(test.app, intent);
        Robolectric.buildService(AlrarelBrowserNotificationIntentService.class).create().get()
                .onHandleWork(intent);
    }

    private void awaitCount(String... keys) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (test.server.counted(keys) == 0) {
            assertTrue("not counted", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) test.app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    @Test
    public void pointsUpdatedSetsPoints() {
        push("message_key", "points_updated", "points", "1234", "timestamp", "1700000000");
        assertEquals(1234, PointsManager.getPoints());
    }

    @Test
    public void creditReceivedPostsSuccessfulDisbursement() {
        push("message_key", "ewallet_credit_received", "currency_amount", "10.50", "currency_code", "INR");
        DisbursementEvent event = (DisbursementEvent) events.stream()
                .filter(e -> e instanceof DisbursementEvent).findFirst().get();
        assertEquals(DisbursementEvent.Status.SUCCESS, event.getStatus());
        assertEquals(new BigDecimal("10.50"), event.getCurrencyAmt().get());
    }

    @Test
    public void boostedRewardIsSavedWithItsTranslations() {
        push("message_key", "boosted_reward_update", "id", "boost-1", "type", "daily_streak",
                "point_amount", "50", "progress", "100", "translation_label", "label_key",
                "translations", "{\"label_key\":{\"en\":\"Daily streak\"}}");
        assertTrue(PointBoostDatabase.getInstance().getBoostsBlocking().stream()
                .anyMatch(b -> "boost-1".equals(b.getUuid())));
        assertEquals("Daily streak", PointBoostDatabase.getInstance().getTranslationsBlocking("label_key").get("en"));
    }

    @Test
    public void topupStatusSavesRecordAndNotifies() {
        push("message_key", "topup_status_changed", "airtime_id", "air-7", "status", "SUCCESS", "product_code", "p10",
                "created_at", "1700000000", "topup_cost", "10", "topup_currency", "INR", "talktime_value", "10",
                "byte_value", "0", "phone_number", "+919800000000", "points_value", "300", "points_timestamp", "1700000000");
        assertEquals(300, PointsManager.getPoints());
        assertTrue(TopupDatabase.getInstance().getTopupsBlocking().stream()
                .anyMatch(r -> "air-7".equals(r.getAirtimeId())));
        // Success and failure share the base notification's id, so one replaces the other.
        Notification n = notifications().getNotification(null,
                AlrarelBrowserNotificationType.BASE_BROWSER_NOTIFICATION.ordinal());
        assertEquals(test.app.getString(com.alrarel.browser.R.string.topup_success),
                n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void failedTopupNotifiesFailure() {
        push("message_key", "topup_status_changed", "airtime_id", "air-8", "status", "FAILED", "product_code", "p10",
                "created_at", "1700000000", "topup_cost", "10", "topup_currency", "INR", "talktime_value", "10",
                "byte_value", "0", "points_value", "0", "points_timestamp", "1700000000");
        Notification n = notifications().getNotification(null,
                AlrarelBrowserNotificationType.BASE_BROWSER_NOTIFICATION.ordinal());
        assertEquals(test.app.getString(com.alrarel.browser.R.string.topup_failed),
                n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void referralRewardUpdatesValueAndNotifies() {
        // The points info of the last sync gives the rate the title shows the reward in.
        PointsManager.updatePointsInfo(new PointsInfo(0, 0, 1000, new BigDecimal("10"), "INR", 0, 0, 0.01, false));
        push("message_key", "referral_reward_updated", "referral_style", "raw_points",
                "referral_value", "500", "referee_value", "100");
        assertEquals(500, ReferralManager.getReferralValue());
        Notification n = notifications().getNotification(null,
                AlrarelBrowserNotificationType.BASE_BROWSER_NOTIFICATION.ordinal());
        assertEquals(test.app.getString(com.alrarel.browser.R.string.limited_time_s_offer, "\u20b95"),
                n.extras.getString(Notification.EXTRA_TITLE));
    }

    /** A retargeting push's product ad is kept where the retargeting manager reads its ads. */
    @Test
    public void retargetingPushStoresItsProductAd() {
        push("message_key", "retargeting_ad_update", "pid", "p-42", "product_name", "Red shoes",
                "product_url", "https://shop.example/red-shoes/p/42", "price-amount", "499", "price-currency", "INR",
                "images-200x200", "https://shop.example/42_200.png", "images-400x400", "https://shop.example/42_400.png",
                "ttl", "3600");
        assertTrue(AdRetargetingManager.getInstance().getProductAds().containsAd("p-42"));
        assertTrue(PreferencesManager.getRetargetedAdsJSON().contains("\"pid\":\"p-42\""));
    }

    @Test
    public void urlMessageIsShownAndItsDismissalCounted() throws Exception {
        push("message_key", "url_message", "title", "Hello", "message", "Read this", "url", "https://news.example/a");
        // The service posts it under its type's id alone (no tag), so a newer one replaces it.
        Notification n = notifications().getNotification(null,
                AlrarelBrowserNotificationType.URL_MESSAGE_NOTIFICATION.ordinal());
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://news.example/a", shadowOf(n.contentIntent).getSavedIntent()
                .getStringExtra("notification_url_message_url"));

        // Dismissing it sends the delete intent the notification carries to the manifest's receiver.
        Intent deleted = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals(BaseAlrarelBrowserNotification.NOTIFICATION_DELETED, deleted.getAction());
        new NotificationDeletedReceiver().onReceive(test.app, deleted);
        ApiClient.getInstance().flushBatchablesAsync(test.app);
        // The title is null in the new instance the receiver makes, which ends the counter's keys.
        awaitCount("browser", "notifications", "url_message", "deleted");
        assertEquals(1, test.server.counted("browser", "notifications", "url_message", "received", "Hello"));
    }

    @Test
    public void unknownOrMalformedMessagesAreIgnored() {
        // Matching is by constant name, case-insensitively; a bad number yields no message.
        assertEquals(RichGcmMessageType.POINTS_UPDATED, RichGcmMessageType.fromString("Points_Updated"));
        Bundle bad = new Bundle();
        bad.putString("points", "many");
        assertNull(RichGcmMessageType.POINTS_UPDATED.getMessageInstance(bad));
        // Top-up success and failure share one push key; the key finds the success type.
        assertEquals(AlrarelBrowserNotificationType.TOPUP_COMPLETE_NOTIFICATION,
                AlrarelBrowserNotificationType.fromString("topup_complete_notification"));
        push("message_key", "no_such_message");
        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
