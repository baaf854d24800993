package com.ralvonix.ewallet.sdk.activity.account;

/**
 * The edited number was saved: the edit screen closes.
 */
final class EditDoneRunnable implements Runnable {

    final EditNumberCallback owner;

    EditDoneRunnable(EditNumberCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.finish();
    }
}
