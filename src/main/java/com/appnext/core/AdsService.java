package com.appnext.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The SDK's background service: started and bound by a ServiceManager, which stops it when it
 * closes. Bound clients reach it through its LocalBinder.
 */
public class AdsService extends Service {

    public class LocalBinder extends Binder {
        public AdsService getService() {
            return AdsService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
