// Stand-in for Chromium's org.chromium.base.Callback (Chromium is the browser host this app is
// built on and is not in the tree).
package org.chromium.base;

public interface Callback<T> {
    void onResult(T result);
}
