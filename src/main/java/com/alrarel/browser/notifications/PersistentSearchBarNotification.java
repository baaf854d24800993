/*
 * Ongoing search notification that shows the user's point total in a custom layout and stays after
 * taps. getBuilder lets the base class set the standard fields, then replaces the content with a
 * RemoteViews built from the current points and wires its views to open search or settings. Each
 * call to buildAndNotify reads the points again, and because the ID stays the same, the new
 * notification replaces the one shown.
 */
package com.alrarel.browser.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.alrarel.browser.R;
import com.alrarel.browser.constants.IntentRequestCode;
import com.alrarel.browser.managers.PointsManager;

import org.chromium.chrome.browser.document.ChromeLauncherActivity;
import org.chromium.chrome.browser.preferences.Preferences;

public class PersistentSearchBarNotification extends BaseAlrarelBrowserNotification {

    public static final String EVENT_ID = "persistent_search_notification";

    @Override
    public String getEventId() {
        return EVENT_ID;
    }

    @Override
    public NotificationCompat.Builder getBuilder(Context context, Bundle notificationData) {
        // The base builder runs first: the null title, text and style are skipped, and category,
        // priority and channel come from this class's overrides.
        NotificationCompat.Builder builder = super.getBuilder(context, notificationData);
        RemoteViews content = this.getCustomContent(context);
        setUpListeners(context, content);
        // The custom view replaces the standard content layout.
        builder.setContent(content);

        return builder;
    }

    private void setUpListeners(Context context, RemoteViews content) {
        // Search bar and points click handlers
        Intent searchIntent = new Intent(context, ChromeLauncherActivity.class);
        searchIntent.setAction(Intent.ACTION_MAIN);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification_search extra marks launches from this notification; the settings intent
        // carries the same extra.
        searchIntent.putExtra("notification_search", true);
        PendingIntent searchPendingIntent = PendingIntent.getActivity(context, IntentRequestCode.NOTIFICATION_SEARCH, searchIntent, 0);
        content.setOnClickPendingIntent(R.id.notification_search_bar_field, searchPendingIntent);
        // The three search-area views share one PendingIntent, so a tap on the field, the number
        // or its label opens search.
        content.setOnClickPendingIntent(R.id.notification_search_points_display, searchPendingIntent);
        content.setOnClickPendingIntent(R.id.notification_search_points_description, searchPendingIntent);

        // Settings button click handler
        Intent gearIntent = new Intent(context, Preferences.class);
        gearIntent.putExtra("notification_search", true);
        PendingIntent gearPendingIntent = PendingIntent.getActivity(context, IntentRequestCode.NOTIFICATION_SEARCH_SETTINGS, gearIntent, 0);
        content.setOnClickPendingIntent(R.id.notification_search_settings_button, gearPendingIntent);
    }


    public RemoteViews getCustomContent(Context context) {
        RemoteViews content = new RemoteViews(context.getPackageName(), R.layout.persistent_notification_search_bar);
        int points = this.getPoints();
        content.setTextViewText(R.id.notification_search_points_display, Integer.toString(points));
        content.setTextViewText(
                R.id.notification_search_points_description,
                context.getResources().getQuantityString(R.plurals.points, points).toUpperCase());
        return content;
    }


    @Override
    public Intent getTargetIntent(Context context) {
        // Null means no content intent on the notification itself; taps work only through the
        // custom view's click targets.
        return null;
    }

    @Override
    public NotificationCompat.Style getNotificationStyle(Context context) {
        // No style, so the base big-text style with null text is not applied over the custom view.
        return null;
    }

    @Override
    public String getCategory(Context context) {
        return Notification.CATEGORY_SERVICE;
    }

    @Override
    public boolean shouldAutoCancel() {
        return false;
    }

    public int getPoints() {
        return PointsManager.getPoints();
    }

    @Override
    public String getContentTitle(Context context) {
        return null;
    }

    @Override
    public String getContentText(Context context) {
        return null;
    }

    @Override
    public String getGroup(Context context) {
        return null;
    }

    @Override
    public boolean isGroupSummary(Context context) {
        return false;
    }

    @Override
    public int getProgress(Context context) {
        return -1;
    }

    @Override
    public void buildAndNotify(Context context, Bundle notificationData) {
        super.buildAndNotify(context, notificationData);
    }

    @Override
    public boolean isProgressIndeterminate(Context context) {
        return false;
    }

    @Override
    public boolean isOngoing(Context context) {
        // Ongoing together with no auto-cancel keeps it in the shade until it is cancelled in
        // code.
        return true;
    }

    @Override
    public int getNotificationId() {
        // Its own ordinal gives it an ID distinct from the base one, so it does not replace
        // notifications that use the base ID.
        return AlrarelBrowserNotificationType.PERSISTENT_SEARCH_NOTIFICATION.ordinal();
    }

    @Override
    public int getDefaults() {
        return 0;
    }

    @Override
    public int getPriority() {
        return NotificationCompat.PRIORITY_MAX;
    }

    @Override
    public String getChannelId() {
        return QUICK_SEARCH_CHANNEL_ID;
    }
}
