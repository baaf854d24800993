package com.ralvonix.ewallet.sdk.busevent;

import android.util.Log;

public class PhoneAddedBusEvent {

    private static final String TAG = PhoneAddedBusEvent.class.getSimpleName();
    long phoneCount;
    String phoneNumber;

    /**
     * phoneCount is assigned before the log line because accountActivated() reads it.
     */
    public PhoneAddedBusEvent(long phoneCount, String phoneNumber) {
        this.phoneCount = phoneCount;
        Log.d(TAG, "total phone count: " + phoneCount + " -- accountActivated(): " + accountActivated());

        this.phoneNumber = phoneNumber;
    }

    /**
     * @return whether this phone caused the account to be activated, i.e. first number added
     */
    public boolean accountActivated() {
        // True only when exactly one number exists, e.g. count 1 gives true and 2 gives false.
        return phoneCount == 1;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
