/*
 * Runs database work for every subclass on one shared background HandlerThread, created lazily on
 * first use, and hands each result back to the thread that asked for it. Subclasses wrap a query
 * in a DatabaseTask and call dispatchTask. Tasks from all databases queue on the same Looper, so
 * they run one at a time in the order they were posted.
 */
package com.alrarel.browser.database;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alrarel.browser.utilities.Continuation;

/*
 * This is the base database class which all other database classes
 * are expected to extend. This class offload reads and writes across all
 * databases to a dedicated HandlerThread,
 */
public abstract class BaseDatabase {
    private final static String TAG = BaseDatabase.class.getSimpleName();
    /**
     * Shared by all subclasses. It is volatile so the double-checked creation below hands other
     * threads a fully built Handler.
     */
    private static volatile Handler dbThreadHandler;

    private static Handler getDbThreadHandler() {
        if (dbThreadHandler == null) {
            synchronized (BaseDatabase.class) {
                if (dbThreadHandler == null) {
                    HandlerThread thread = new HandlerThread(TAG);
                    thread.start();
                    dbThreadHandler = new Handler(thread.getLooper());
                }
            }
        }
        return dbThreadHandler;
    }

    protected final void verifyThread() {
    }

    public final <R> void dispatchTask(final DatabaseTask<R> task, final Continuation<R> continuation) {
        // Taken on the calling thread before posting. It is null when that thread has no Looper,
        // and then the continuation runs directly on the database thread.
        final Looper returnLooper = Looper.myLooper();
        getDbThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                final R result = task.query();
                if (continuation != null) {
                    if (returnLooper == null) {
                        continuation.run(result);
                    } else {
                        new Handler(returnLooper).post(new Runnable() {
                            @Override
                            public void run() {
                                continuation.run(result);
                            }
                        });
                    }
                }
            }
        });
    }
}
