package com.ralvonix.ewallet.sdk.helper;

/**
 * Posts one event on the SDK's bus; run on the UI thread by {@link BusHelper#postOnUiThread}.
 */
final class BusPostTask implements Runnable {

    final Object event;

    BusPostTask(Object event) {
        this.event = event;
    }

    @Override
    public void run() {
        BusHelper.getBus().post(event);
    }
}
