// Stand-in for Chromium's org.chromium.chrome.browser.externalauth.UserRecoverableErrorHandler
// (Chromium is the browser host this app is built on and is not in the tree): what to do when Play
// services can't be used.
package org.chromium.chrome.browser.externalauth;

public abstract class UserRecoverableErrorHandler {
    /** Tells the user nothing. */
    public static final class Silent extends UserRecoverableErrorHandler {}
}
