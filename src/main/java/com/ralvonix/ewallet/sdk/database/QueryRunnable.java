/*
 * Runs one query on the database's background thread and routes the result. With no callback the
 * result is dropped. With no captured looper the callback runs inline on that thread. Otherwise
 * the result is posted to the caller's looper inside a CallbackRunnable.
 */
package com.ralvonix.ewallet.sdk.database;

import android.os.Handler;
import android.os.Looper;

import com.ralvonix.ewallet.sdk.utility.Continuation;

class QueryRunnable implements Runnable {

    final AsyncDatabase database;
    final Query query;
    final Continuation callback;
    final Looper looper;

    QueryRunnable(final AsyncDatabase database, final Query query, final Continuation callback,
            final Looper looper) {
        this.database = database;
        this.query = query;
        this.callback = callback;
        this.looper = looper;
    }

    @Override
    public void run() {
        // If call() throws, the exception escapes on the background thread and the callback is
        // never invoked.
        final Object result = query.call();
        if(callback != null) {
            if(looper == null) {
                callback.run(result);
            } else {
                final Handler handler = new Handler(looper);
                handler.post(new CallbackRunnable(this, result));
            }
        }
    }

}
