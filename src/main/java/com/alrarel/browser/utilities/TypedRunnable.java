/*
 * A Runnable-like callback whose run returns a value of type T.
 */
package com.alrarel.browser.utilities;

public interface TypedRunnable<T> {
    T run();
}
