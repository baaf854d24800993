/*
 * Declares pause, resume and destroy callbacks for interstitial ad objects to implement.
 */
package com.alrarel.browser.ads.interstitial;

public interface InterstitialActivityLifecycleListener {
    void pause();
    void resume();
    void destroy();
}
