/*
 * Holds one Otto Bus, created on first use, and posts objects through a BusPostTask handed to
 * ThreadHelper.runOnUiThread.
 */
package com.ralvonix.ewallet.sdk.helper;

import com.squareup.otto.Bus;

public class BusHelper {

    private static Bus bus;

    /**
     * Synchronized so concurrent first calls cannot create two buses.
     */
    public static synchronized Bus getBus() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }

    public static void postOnUiThread(final Object o) {
        ThreadHelper.runOnUiThread(new BusPostTask(o));
    }

}
