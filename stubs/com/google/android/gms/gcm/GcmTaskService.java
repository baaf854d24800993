// Stand-in for Play services' GcmTaskService: a service that the scheduler starts with a task's tag
// (see GcmNetworkManager.runTask); it runs onRunTask on a worker thread, as the real one does. Started
// with SERVICE_ACTION_INITIALIZE (as after an app update), it calls onInitializeTasks.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
    public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";
    public static final String EXTRA_TAG = "tag";

    public abstract int onRunTask(TaskParams params);

    public void onInitializeTasks() {}

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && SERVICE_ACTION_INITIALIZE.equals(intent.getAction())) {
            onInitializeTasks();
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String tag = intent == null ? null : intent.getStringExtra(EXTRA_TAG);
        if (tag == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final TaskParams params = new TaskParams(tag, intent.getExtras());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = onRunTask(params);
                GcmNetworkManager.getInstance(GcmTaskService.this).onTaskFinished(tag, result);
                stopSelf(startId);
            }
        }, "GcmTaskService " + tag).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
