/*
 * Runnable that, when run, calls onOperatorsFailedToLoad on the callback held by its owning
 * OperatorFailureCallback.
 */
package com.ralvonix.ewallet.sdk.helper;

class OperatorFailureNotifier implements Runnable {

    final OperatorFailureCallback owner;

    OperatorFailureNotifier(OperatorFailureCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onOperatorsFailedToLoad();
    }

}
