package com.alrarel.browser.utilities;

/**
 * A callback that receives a result. The browser's own, usable as a lambda; the wallet SDK has an
 * abstract-class twin (com.ralvonix.ewallet.sdk.utility.Continuation) for its API.
 *
 * @param <T> The type of the result.
 */
public interface Continuation<T> {
    /**
     * Runs the continuation with the result.
     *
     * @param t The result.
     */
    void run(T t);
}
