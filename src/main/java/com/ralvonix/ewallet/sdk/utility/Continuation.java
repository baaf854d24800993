package com.ralvonix.ewallet.sdk.utility;

/**
 * <p>A callback that receives a result.</p>
 *
 * @param <R> The return type of this continuation.
 */
public abstract class Continuation<R> {
    /**
     * Runs the continuation allowing to return a result R.
     *
     * @param r The result.
     */
    public abstract void run(R r);
}
