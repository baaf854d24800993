// Stand-in for Chromium's org.chromium.chrome.browser.vr_shell.VrShellDelegate (Chromium is the
// browser host this app is built on and is not in the tree): there is no VR mode here.
package org.chromium.chrome.browser.vr_shell;

public class VrShellDelegate {
    private VrShellDelegate() {}

    public static boolean isInVr() {
        return false;
    }
}
