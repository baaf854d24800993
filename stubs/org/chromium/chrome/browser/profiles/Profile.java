// Stand-in for Chromium's org.chromium.chrome.browser.profiles.Profile (Chromium is the browser host
// this app is built on and is not in the tree): the browsing profile; here a regular and an
// off-the-record one.
package org.chromium.chrome.browser.profiles;

public class Profile {
    private static final Profile sRegularProfile = new Profile(false);
    private static final Profile sOffTheRecordProfile = new Profile(true);

    private final boolean mIsOffTheRecord;

    private Profile(boolean isOffTheRecord) {
        mIsOffTheRecord = isOffTheRecord;
    }

    public static Profile getLastUsedProfile() {
        return sRegularProfile;
    }

    public Profile getOffTheRecordProfile() {
        return sOffTheRecordProfile;
    }

    public boolean isOffTheRecord() {
        return mIsOffTheRecord;
    }
}
