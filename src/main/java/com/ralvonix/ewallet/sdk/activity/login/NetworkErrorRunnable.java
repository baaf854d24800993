/*
 * Packages the login activity's generic error display as a Runnable, so it can be handed to
 * anything that runs Runnables.
 */
package com.ralvonix.ewallet.sdk.activity.login;

class NetworkErrorRunnable implements Runnable {

    final BaseLoginActivity loginActivity;

    NetworkErrorRunnable(final BaseLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void run() {
        loginActivity.showGenericError();
    }

}
