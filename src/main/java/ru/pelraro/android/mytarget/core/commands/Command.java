/*
 * A keyed runnable, queued on a primary or secondary queue, that reports its result to a listener.
 */
package ru.pelraro.android.mytarget.core.commands;

public interface Command<T> extends Runnable {
    String getKey();

    void setListener(Listener<T> listener);

    void enqueuePrimary();

    void enqueueSecondary();

    public interface Listener<T> {
        void onComplete(Command<T> command, T t);
    }
}
