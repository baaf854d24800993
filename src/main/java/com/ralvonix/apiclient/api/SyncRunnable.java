/*
 * Runnable whose run calls the client's flushBatch with the context given at construction.
 */
package com.ralvonix.apiclient.api;

import android.content.Context;

class SyncRunnable implements Runnable {

    final JanaApiClient client;
    final Context context;

    SyncRunnable(JanaApiClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    @Override
    public void run() {
        client.flushBatch(context);
    }
}
