// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, to which Firebase delivers the
// messages sent to the app. deliver() does that delivery here: it starts the app's service with the
// message as intent extras, and the service calls onMessageReceived on a worker thread, as the real
// one does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Hands a message to the app's messaging service, as Firebase does when one arrives. */
    public static boolean deliver(Context context, Class<? extends FirebaseMessagingService> service,
            RemoteMessage message) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setClass(context, service)
                .putExtras(message.toBundle());
        return context.startService(intent) != null;
    }

    public void onMessageReceived(RemoteMessage message) {}

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || intent.getExtras() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final RemoteMessage message = RemoteMessage.fromBundle(intent.getExtras());
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(message);
                stopSelf(startId);
            }
        }, "FirebaseMessagingService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
