/*
 * Carries a finished QueryTask's result to that task's callback once a Handler runs it on the
 * target Looper.
 */
package com.ralvonix.ewallet.sdk.database;

class ResultRunnable implements Runnable {
    final QueryTask task;
    final Object result;

    ResultRunnable(QueryTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        task.callback.run(result);
    }
}
