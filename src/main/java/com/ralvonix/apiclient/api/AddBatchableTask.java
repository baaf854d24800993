/*
 * Defers a single call to the client's queueBatchable with the stored context and batchable until
 * the task is run, on whichever thread runs it.
 */
package com.ralvonix.apiclient.api;

import android.content.Context;

import com.ralvonix.apiclient.models.Batchable;

class AddBatchableTask implements Runnable {
    final JanaApiClient client;

    final Context context;

    final Batchable batchable;

    /**
     * Only stores the three references; nothing reaches the client until run is called.
     */
    AddBatchableTask(final JanaApiClient client, final Context context, final Batchable batchable) {
        this.client = client;
        this.context = context;
        this.batchable = batchable;
    }

    @Override
    public void run() {
        client.queueBatchable(context, batchable);
    }
}
