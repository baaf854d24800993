/*
 * Hands a finished query's result to its task's continuation once it is posted to the caller's
 * looper.
 */
package com.ralvonix.ewallet.sdk.database;

class CallbackRunnable implements Runnable {

    final QueryRunnable task;
    final Object result;

    CallbackRunnable(final QueryRunnable task, final Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        task.callback.run(result);
    }

}
