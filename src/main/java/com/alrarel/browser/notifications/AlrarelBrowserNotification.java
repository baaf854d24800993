/*
 * Contract for one kind of app notification: an implementation exposes the notification's text,
 * icons, style, progress, channel and intents through separate getters, and
 * BaseAlrarelBrowserNotification assembles them in getBuilder and posts the result in
 * buildAndNotify. getNotificationTag and getNotificationId together identify the posted
 * notification, so cancel relies on them returning the same values as when it was posted.
 */
package com.alrarel.browser.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public interface AlrarelBrowserNotification {
    String getEventId();
    NotificationCompat.Builder getBuilder(Context context, Bundle notificationData);
    PendingIntent getPendingIntent(Context context);
    boolean isOngoing(Context context);
    int getNotificationId();
    String getNotificationTag();
    boolean shouldAutoCancel();
    String getContentTitle(Context context);
    String getContentText(Context context);
    int getSmallIcon();
    Bitmap getLargeIcon(Context context);
    String getCategory(Context context);
    NotificationCompat.Style getNotificationStyle(Context context);
    String getGroup(Context context);
    boolean isGroupSummary(Context context);
    int getProgress(Context context);
    boolean isProgressIndeterminate(Context context);
    int getCount();
    boolean shouldNotify();
    void buildAndNotify(Context context, Bundle notificationData);
    PendingIntent getDeleteIntent(Context context);
    void handleDelete();
    void cancel(Context context);
    int getDefaults();
    int getPriority();
    String getChannelId();
}
