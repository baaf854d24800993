/*
 * Carries one text change from the phone input listener onto the UI thread, where it may update
 * the confirmation step's displayed text.
 */
package com.ralvonix.ewallet.sdk.activity.login;

class PhoneInputRunnable implements Runnable {

    final PhoneInputListener listener;
    final String text;

    PhoneInputRunnable(final PhoneInputListener listener, final String text) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void run() {
        // Only forward the text while the confirmation page is shown
        if (1 == listener.activity.viewPager.getCurrentItem()) {
            // Text typed while another page is shown is discarded rather than kept for later.
            listener.activity.confirmationStep.setDisplayText(text);
        }
    }

}
