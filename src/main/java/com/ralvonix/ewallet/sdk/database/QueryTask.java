/*
 * Runs a Query and delivers its result to an optional Continuation. Delivery happens either on the
 * thread that ran the query or, when a Looper is given, by posting a ResultRunnable to that
 * Looper's thread.
 */
package com.ralvonix.ewallet.sdk.database;

import android.os.Handler;
import android.os.Looper;

import com.ralvonix.ewallet.sdk.utility.Continuation;

class QueryTask implements Runnable {
    final AsyncDatabase database;
    final Query query;
    final Continuation callback;
    final Looper looper;

    QueryTask(AsyncDatabase database, Query query, Continuation callback, Looper looper) {
        this.database = database;
        this.query = query;
        this.callback = callback;
        this.looper = looper;
    }

    @Override
    public void run() {
        Object result = query.call();
        // With no callback the query still runs for its side effects and its result is discarded.
        if (callback != null) {
            if (looper == null) {
                callback.run(result);
            } else {
                Handler handler = new Handler(looper);
                handler.post(new ResultRunnable(this, result));
            }
        }
    }
}
