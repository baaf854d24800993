// Stand-in for Chromium's org.chromium.net.NetworkChangeNotifier (Chromium is the browser host this
// app is built on and is not in the tree): the connection type from Android's ConnectivityManager,
// and observers told when it changes. The host's native step initializes it.
package org.chromium.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.chromium.base.ObserverList;

public class NetworkChangeNotifier {
    public static final int CONNECTION_UNKNOWN = 0;
    public static final int CONNECTION_ETHERNET = 1;
    public static final int CONNECTION_WIFI = 2;
    public static final int CONNECTION_2G = 3;
    public static final int CONNECTION_3G = 4;
    public static final int CONNECTION_4G = 5;
    public static final int CONNECTION_NONE = 6;

    /** Told of each change of the connection type. */
    public interface ConnectionTypeObserver {
        void onConnectionTypeChanged(int connectionType);
    }

    private static NetworkChangeNotifier sInstance;

    private final Context mContext;
    private final ObserverList<ConnectionTypeObserver> mObservers = new ObserverList<>();
    private int mConnectionType;

    private NetworkChangeNotifier(Context context) {
        mContext = context.getApplicationContext();
        mConnectionType = readConnectionType();
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int type = readConnectionType();
                if (type == mConnectionType) return;
                mConnectionType = type;
                for (ConnectionTypeObserver observer : mObservers) {
                    observer.onConnectionTypeChanged(type);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Called by the host; later calls return the same notifier. */
    public static synchronized NetworkChangeNotifier init(Context context) {
        if (sInstance == null) sInstance = new NetworkChangeNotifier(context);
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static NetworkChangeNotifier getInstance() {
        return sInstance;
    }

    public static void addConnectionTypeObserver(ConnectionTypeObserver observer) {
        sInstance.mObservers.addObserver(observer);
    }

    /** True unless the notifier knows there is no connection (unknown counts as online). */
    public static boolean isOnline() {
        return sInstance == null || sInstance.mConnectionType != CONNECTION_NONE;
    }

    public int getCurrentConnectionType() {
        return mConnectionType;
    }

    private int readConnectionType() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return CONNECTION_NONE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return CONNECTION_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return CONNECTION_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return CONNECTION_4G;
                    default:
                        return CONNECTION_3G;
                }
            default:
                return CONNECTION_UNKNOWN;
        }
    }
}
