package com.alrarel.browser.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.events.download.AlraRelDownloadSuccessBusEvent;
import com.alrarel.browser.help.AlraRelBrowserHelpAndFeedback;
import com.alrarel.browser.managers.PersistentSearchBarManager;
import com.alrarel.browser.managers.PointsManager;

import org.chromium.chrome.browser.download.DownloadManagerService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The persistent search bar notification, help and the download hooks, reached as
 * the host reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserHooksTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();
    private AlraRelDownloadSuccessBusEvent downloaded;

    @Subscribe
    public void onDownloaded(AlraRelDownloadSuccessBusEvent event) {
        downloaded = event;
    }

    @Test
    public void searchBarNotificationShowsPointsAndGoesWhenTurnedOff() {
        PointsManager.setPoints(1500, 1700000000);
        PersistentSearchBarManager.updateNotificationState();
        NotificationManager nm = (NotificationManager) test.app.getSystemService(Application.NOTIFICATION_SERVICE);
        int id = AlrarelBrowserNotificationType.PERSISTENT_SEARCH_NOTIFICATION.ordinal();
        Notification n = shadowOf(nm).getNotification(null, id);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View content = n.contentView.apply(test.app, new FrameLayout(test.app));
        assertEquals("1500", ((TextView) content.findViewById(R.id.notification_search_points_display)).getText().toString());
        assertEquals("POINTS", ((TextView) content.findViewById(R.id.notification_search_points_description)).getText().toString());

        PersistentSearchBarManager.setNotificationEnabled(false);
        assertNull(shadowOf(nm).getNotification(null, id));
    }

    @Test
    public void helpOpensTheSupportSiteInThisBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        new AlraRelBrowserHelpAndFeedback().show(activity, "settings", null, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://support.app.example/", intent.getDataString());
        assertEquals(test.app.getPackageName(), intent.getPackage());
    }

    @Test
    public void finishedDownloadIsPostedOnTheBus() {
        EventBus.getDefault().register(this);
        try {
            DownloadManagerService service = DownloadManagerService.getDownloadManagerService();
            long id = service.startDownload("https://files.example/a.pdf", "a.pdf");
            DownloadManager manager = (DownloadManager) test.app.getSystemService(Application.DOWNLOAD_SERVICE);
            shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(id, downloaded.systemDownloadId);
            assertEquals("a.pdf", downloaded.downloadInfo.getFileName());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
