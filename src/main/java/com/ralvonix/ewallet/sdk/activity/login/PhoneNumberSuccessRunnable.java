/*
 * On the UI thread, clears the processing state before asking the phone login activity to complete
 * registration.
 */
package com.ralvonix.ewallet.sdk.activity.login;

class PhoneNumberSuccessRunnable implements Runnable {

    final PhoneNumberCallback callback;

    PhoneNumberSuccessRunnable(final PhoneNumberCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.setProcessing(false);
        callback.activity.completeRegistration();
    }

}
