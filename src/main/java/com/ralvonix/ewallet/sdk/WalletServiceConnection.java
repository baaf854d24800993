/*
 * Tracks the binding to the wallet service: on connect it wraps the binder in the generated
 * interface and stores it in the shared static AIDLWalletSDK.service, and it clears that field on
 * disconnect.
 */
package com.ralvonix.ewallet.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class WalletServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(AIDLWalletSDK.logTag, "AIDLWalletSDK service connected");
        AIDLWalletSDK.service = EWalletService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(AIDLWalletSDK.logTag, "AIDLWalletSDK service disconnected");
        // Code that reads the shared field must expect null once the service goes away.
        AIDLWalletSDK.service = null;
    }

}
