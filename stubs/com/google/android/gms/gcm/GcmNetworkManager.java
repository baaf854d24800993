// Stand-in for Play services' GcmNetworkManager, which hands tasks to the device's Play services app.
// Here it keeps the scheduled tasks itself (one list per process, as the device keeps them) and
// starts a task's service with the task's tag when asked to run it (runTask), as the scheduler would.
package com.google.android.gms.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;

    private final Context context;
    private final Map<String, Task> tasks = new LinkedHashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    /** One per process, i.e. per application object (a new one, as in a new process, starts afresh). */
    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GcmNetworkManager(app);
        }
        return instance;
    }

    public synchronized void schedule(Task task) {
        if (task.isUpdateCurrent() || !tasks.containsKey(task.getTag())) {
            tasks.put(task.getTag(), task);
        }
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        tasks.remove(tag);
    }

    /** The scheduled task with this tag, or null. */
    public synchronized Task getTask(String tag) {
        return tasks.get(tag);
    }

    /** Starts the service of the scheduled task with this tag; false when none is scheduled. */
    public boolean runTask(String tag) {
        Task task = getTask(tag);
        if (task == null) {
            return false;
        }
        Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setComponent(new ComponentName(context, task.getServiceName()))
                .putExtra(GcmTaskService.EXTRA_TAG, tag);
        return context.startService(intent) != null;
    }

    /** Records the result of one run: a one-off task that needs no new run is dropped. */
    synchronized void onTaskFinished(String tag, int result) {
        Task task = tasks.get(tag);
        if (task != null && !(task instanceof PeriodicTask) && result != RESULT_RESCHEDULE) {
            tasks.remove(tag);
        }
    }
}
