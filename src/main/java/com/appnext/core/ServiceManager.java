/*
 * Starts the ads service and binds to it, keeping a handle to the running service once the
 * connection callback arrives. `close` later unbinds and stops it. Subclasses supply intent extras
 * and may choose the service class. Every failure is logged and not rethrown.
 */
package com.appnext.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

abstract public class ServiceManager {

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to AdsService.LocalBinder, so the bound class must return that
            // binder type.
            mBoundService = ((AdsService.LocalBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    private AdsService mBoundService;

    protected abstract void addExtras(Intent intent);

    public void doConnection(Context c) {
        try {
            Intent intent = new Intent(c, getServiceClass());
            addExtras(intent);
            // Started as well as bound, so unbinding alone does not end the service; `close` stops
            // it explicitly.
            c.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            c.startService(intent);
        } catch (Throwable e) {
            AppnextHelperClass.printStackTrace(e);
        }
    }

    protected Class<?> getServiceClass() {
        return AdsService.class;
    }

    public void close(Context con) {
        try {
            con.unbindService(mConnection);
        } catch (Throwable t) {
            AppnextHelperClass.printStackTrace(t);
        }
        try {
            // Without a bound handle, the service is stopped through an intent built with the same
            // class used to start it.
            if (mBoundService != null) {
                mBoundService.stopSelf();
            } else {
                con.stopService(new Intent(con, getServiceClass()));
            }
            mConnection = null;
        } catch (Throwable t) {
            AppnextHelperClass.printStackTrace(t);
        }
    }
}
