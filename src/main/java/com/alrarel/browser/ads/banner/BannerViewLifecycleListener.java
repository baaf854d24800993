/*
 * Base for banner lifecycle callbacks; each method does nothing unless overridden.
 */
package com.alrarel.browser.ads.banner;

public abstract class BannerViewLifecycleListener {

    public void destroy() {
        // NOOP
    }

    public void resume() {
        // NOOP
    }

    public void pause() {
        // NOOP
    }

}
