// Stand-in for Chromium's org.chromium.chrome.browser.firstrun.FirstRunPageDelegate (Chromium is the
// browser host this app is built on and is not in the tree): what a first-run page asks of its
// activity.
package org.chromium.chrome.browser.firstrun;

public interface FirstRunPageDelegate {
    void acceptTermsOfService(boolean allowCrashUpload);
}
