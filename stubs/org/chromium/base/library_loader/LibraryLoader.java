// Stand-in for Chromium's org.chromium.base.library_loader.LibraryLoader (Chromium is the browser
// host this app is built on and is not in the tree). There is no native library here: the host
// activities' native step marks it loaded.
package org.chromium.base.library_loader;

public class LibraryLoader {
    private static volatile boolean sInitialized;

    private LibraryLoader() {}

    /** Called by the host's native step. */
    public static void ensureInitialized() {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
