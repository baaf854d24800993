/*
 * Base for databases whose queries run on one lazily started background HandlerThread. execute()
 * wraps a Query in a QueryRunnable and posts it to that thread. It captures the caller's Looper so
 * that a Continuation gets the result back on the calling thread. Subclasses name their tables so
 * clearTables() can empty them all in one transaction.
 */
package com.ralvonix.ewallet.sdk.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.ralvonix.ewallet.sdk.utility.Continuation;

import java.util.List;

public abstract class AsyncDatabase {

    private static final String TAG = AsyncDatabase.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getHandler() publishes a fully built Handler;
     * queries from one instance run one after another on this single thread.
     */
    private volatile Handler handler;

    /**
     * Lazily starts the background thread on which queries run and returns its handler.
     */
    private Handler getHandler() {
        if(handler == null) {
            synchronized(this) {
                if(handler == null) {
                    final HandlerThread thread = new HandlerThread(TAG);
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }

        return handler;
    }

    public final <R> void execute(final Query<R> query) {
        execute(query, null);
    }

    /**
     * On a thread without a Looper the captured looper is null, and the continuation then runs
     * directly on the background thread.
     */
    public final <R> void execute(final Query<R> query, final Continuation<R> continuation) {
        final Looper looper = Looper.myLooper();
        // Capture the caller's looper so the result can be posted back to it
        getHandler().post(new QueryRunnable(this, query, continuation, looper));
    }

    /**
     * Throws only when called from the main looper; the check is skipped when Build.FINGERPRINT
     * equals "robolectric".
     */
    protected final void assertNotOnMainThread() {
        if(!"robolectric".equals(Build.FINGERPRINT)) {
            if(Looper.getMainLooper().equals(Looper.myLooper())) {
                throw new AssertionError("Attempting to query database on UI thread!");
            }
        }
    }

    public abstract List<String> getTableNames();

    public void clearTables(final SQLiteDatabase database) {
        final List<String> tableNames = getTableNames();
        Log.d(TAG, "FOUND " + tableNames.size() + " TABLES TO DELETE");

        try {
            database.beginTransaction();
            for(final String tableName : tableNames) {
                Log.d(TAG, "DELETING DATA FROM " + tableName + " ...");
                database.execSQL("DELETE FROM " + tableName);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // VACUUM has to run after endTransaction because SQLite rejects VACUUM inside a
            // transaction; being in finally, it runs even when a delete threw.
            database.execSQL("VACUUM");
        }
    }

}
