/*
 * Base for commands that do their work off the main thread and report back on it. A command goes
 * to one of two static single-thread executors, so commands on the same queue run one at a time in
 * submission order while the two queues run side by side; run calls the subclass's performWork,
 * which fills result, then posts that result to the listener through a main-looper Handler.
 */
package ru.pelraro.android.mytarget.core.commands;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.android.mytarget.MyTargetLog;

abstract class AsyncCommand<T> implements Command<T> {
    private static ExecutorService primaryExecutor;
    private static ExecutorService secondaryExecutor;
    private static Handler mainHandler;
    protected Context context;
    protected String key;
    protected T result;
    WeakReference<Listener<T>> listener;

    static {
        primaryExecutor = Executors.newSingleThreadExecutor();
        secondaryExecutor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public AsyncCommand(Context context1) {
        // Keeps the application context rather than the caller's, so a queued command does not
        // hold on to the caller.
        context = context1.getApplicationContext();
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public final void setListener(Listener<T> listener) {
        synchronized (this) {
            // Passing null clears the listener; a non-null one is held weakly, so a listener
            // collected before completion simply receives nothing.
            this.listener = null;
            if (listener != null) {
                this.listener = new WeakReference<Listener<T>>(listener);
            }
        }
    }

    @Override
    public final void enqueuePrimary() {
        MyTargetLog.log("add command to primary queue");
        primaryExecutor.execute(this);
    }

    @Override
    public void enqueueSecondary() {
        MyTargetLog.log("add command to secondary queue");
        secondaryExecutor.execute(this);
    }

    protected abstract void performWork();

    @Override
    public final void run() {
        performWork();
        synchronized (this) {
            if (this.listener != null && this.listener.get() != null) {
                // Deliver the result to the listener on the main thread
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // The listener is re-read under the lock on the main thread because
                        // setListener may have replaced or cleared it after the post.
                        synchronized (AsyncCommand.this) {
                            if (listener != null) {
                                Listener<T> current = listener.get();
                                if (current != null) {
                                    current.onComplete(AsyncCommand.this, result);
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
