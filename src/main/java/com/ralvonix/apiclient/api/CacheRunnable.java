/*
 * Wraps one deferred add: run passes the stored context and batchable to the client's
 * addBatchable, so the add can be posted as a Runnable and executed later on whichever thread runs
 * it.
 */
package com.ralvonix.apiclient.api;

import android.content.Context;

import com.ralvonix.apiclient.models.Batchable;

class CacheRunnable implements Runnable {

    final JanaApiClient client;
    final Context context;
    final Batchable batchable;

    CacheRunnable(JanaApiClient client, Context context, Batchable batchable) {
        this.client = client;
        this.context = context;
        this.batchable = batchable;
    }

    @Override
    public void run() {
        client.addBatchable(context, batchable);
    }
}
