// Stand-in for Chromium's org.chromium.chrome.browser.util.MathUtils (Chromium is the browser host
// this app is built on and is not in the tree).
package org.chromium.chrome.browser.util;

public class MathUtils {
    private MathUtils() {}

    /** The value limited to [min, max] (either order). */
    public static float clamp(float value, float a, float b) {
        float min = Math.min(a, b);
        float max = Math.max(a, b);
        return value < min ? min : (value > max ? max : value);
    }
}
