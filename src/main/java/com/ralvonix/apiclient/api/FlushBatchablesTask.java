/*
 * Defers the client's flushBatch call with the stored context until the task is run, on whichever
 * thread runs it.
 */
package com.ralvonix.apiclient.api;

import android.content.Context;

class FlushBatchablesTask implements Runnable {
    final JanaApiClient client;

    final Context context;

    FlushBatchablesTask(final JanaApiClient client, final Context context) {
        this.client = client;
        this.context = context;
    }

    @Override
    public void run() {
        client.flushBatch(context);
    }
}
