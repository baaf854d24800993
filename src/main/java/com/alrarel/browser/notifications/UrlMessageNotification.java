/*
 * Builds a high-priority message notification from a pushed payload carrying a title, a message
 * and a URL, and counts when one is received and when one is dismissed. getBuilder copies the
 * three payload strings into fields before handing off to the base builder. The title, text, tag
 * and launch-intent methods all read those fields, so getBuilder must run first or they see null.
 * Tapping the notification opens ChromeLauncherActivity with the URL and title as extras.
 */
package com.alrarel.browser.notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

import org.chromium.chrome.browser.document.ChromeLauncherActivity;

public class UrlMessageNotification extends BaseAlrarelBrowserNotification {

    /**
     * Event id returned by getEventId; the three constants below are the payload keys that
     * getBuilder reads.
     */
    public static final String EVENT_ID = "url_message";

    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String URL = "url";

    private String title;
    private String message;
    private String url;

    @Override
    public String getEventId() {
        return EVENT_ID;
    }

    @Override
    public Intent getTargetIntent(Context context) {
        // The extra names here differ from the payload keys TITLE and URL, so whatever reads the
        // launch intent must use these names.
        return new Intent(context, ChromeLauncherActivity.class)
            .setAction(Intent.ACTION_MAIN)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("notification_url_message_url", url)
            .putExtra("notification_url_message_title", title);
    }

    @Override
    public NotificationCompat.Builder getBuilder(Context context, Bundle payloadData) {
        // A missing key leaves its field null; the title also serves as the label on the received
        // count below and on the deleted count in handleDelete.
        this.title = payloadData.getString(TITLE);
        this.message = payloadData.getString(MESSAGE);
        this.url = payloadData.getString(URL);

        CounterClient.count(TrackingStrings.NOTIFICATIONS.value(), 
                            TrackingStrings.URL_MESSAGE.value(), 
                            TrackingStrings.RECEIVED.value(), 
                            this.title);
        // The fields are assigned before this call, so anything reached through it that reads them
        // sees this payload's values.
        return super.getBuilder(context, payloadData);
    }

    @Override
    public int getNotificationId() {
        // The id is the enum ordinal, so reordering AlrarelBrowserNotificationType changes it. All
        // url messages share this id and are told apart by their tag.
        return AlrarelBrowserNotificationType.URL_MESSAGE_NOTIFICATION.ordinal();
    }

    @Override
    public String getNotificationTag() {
        // Built from the URL, e.g. url "x" gives "url_message_x"; a missing URL gives
        // "url_message_null" through string concatenation.
        return "url_message_" + this.url;
    }

    @Override
    public String getContentTitle(Context context) { 
        return this.title;
    }

    @Override
    public String getContentText(Context context) { 
        return this.message;
    }

    @Override
    public int getPriority() {
        return NotificationCompat.PRIORITY_HIGH;
    }

    @Override
    public Bitmap getLargeIcon(Context context) {
        // The bitmap is decoded from resources again on each call.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.fre_product_logo);
    }

    @Override
    public String getCategory(Context context) {
        return NotificationCompat.CATEGORY_MESSAGE;
    }

    @Override
    public void handleDelete() {
        // Same category and label as the received count in getBuilder; only the action differs.
        CounterClient.count(TrackingStrings.NOTIFICATIONS.value(), 
                            TrackingStrings.URL_MESSAGE.value(), 
                            TrackingStrings.DELETED.value(), 
                            this.title);
    }

}
