/*
 * A singleton observer of Chromium's NetworkChangeNotifier. It keeps the latest connection type, a
 * coarse NetworkState, the active NetworkInfo and a text description, and reports a short network
 * label to the API server on each change. init registers the observer once and replays the current
 * type if it differs from the stored one, so the state is filled before the first real change
 * event. Each change runs the steps in a fixed order: state from the numeric type, the active
 * network from ConnectivityManager, the description built from it, then the report.
 */
package com.alrarel.browser.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.profiling.ReportNetworkStatusRequest;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.net.NetworkChangeNotifier;

public class NetworkHelper implements NetworkChangeNotifier.ConnectionTypeObserver {
    private static final String TAG = NetworkHelper.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile NetworkHelper instance;
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Labels sent to the server; getNetworkTypeDescription picks exactly one per report.
     */
    public static final class ConnectionTypeString {
        static String UNKNOWN = "unknown";
        static String WIFI = "wifi";
        static String CELLULAR_2G = "2g";
        static String CELLULAR_3G = "3g";
        static String CELLULAR_4G = "4g";
        static String NONE = "none";
    }

    public enum NetworkState {
        CELLULAR,
        DISCONNECTED,
        WIFI
    }

    /**
     * Starts at 0, which setNetworkState maps to DISCONNECTED through its default case.
     */
    protected int connectionType = 0;
    private NetworkState networkState = NetworkState.DISCONNECTED;
    private NetworkInfo activeNetwork = null;
    private String connectionDescription = null;

    @Override
    public void onConnectionTypeChanged(int connectionType) {
        this.connectionType = connectionType;
        // Order matters: setConnectionDescription reads activeNetwork, so setActiveNetwork must
        // run before it, and the report reads all the updated fields, so it runs last.
        setNetworkState();
        setActiveNetwork();
        setConnectionDescription();
        //report network state to api server
        sendNetworkChangeInfo();
    }

    public static NetworkHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (NetworkHelper.class) {
                if (instance == null) {
                    instance = new NetworkHelper();
                }
            }
        }
        return instance;
    }

    public static void init() {
        // init must run after the notifier is initialized; the assert checks this only when
        // assertions are enabled.
        assert NetworkChangeNotifier.isInitialized();

        if (!initialized.compareAndSet(false, true)) {
            Log.d(TAG, "Already initialized, nothing to do");
            return;
        }

        Log.d(TAG, "init(): calling addConnectionTypeObserver");
        NetworkChangeNotifier.addConnectionTypeObserver(getInstance());

        // catch up with the current connection type
        int type = NetworkChangeNotifier.getInstance().getCurrentConnectionType();
        // Example: with stored type 0 and current type 2, onConnectionTypeChanged(2) sets WIFI and
        // reports; if the current type is also 0, nothing runs and no report is sent.
        if (getInstance().connectionType != type) {
            getInstance().onConnectionTypeChanged(type);
        }
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    public String getConnectionDescription() { return connectionDescription; }

    private void sendNetworkChangeInfo() {
        // Unregistered users are not reported, but the state fields have already been updated by
        // the caller.
        if (RegistrationHelper.isRegistered()) {
            String description = getNetworkTypeDescription();

            Log.d(TAG, "sendNetworkChangeInfo(): new network - " + description);
            //send network status to api server
            ApiClient.doRequest(new ReportNetworkStatusRequest(description),
                    new JanaApiResponse.Callback() {
                        @Override
                        public void onResponse(JanaApiResponse response) {
                            //no op
                        }
                    });
        }
    }

    private String getNetworkTypeDescription() {
        String connectionDescription;

        // Offline or with no connected active network, the label is "none" whatever the stored
        // state; otherwise WIFI gives "wifi", CELLULAR a generation label, and DISCONNECTED falls
        // to "unknown".
        if (!NetworkChangeNotifier.isOnline() ||
                !activeNetworkConnected()) {
            connectionDescription = ConnectionTypeString.NONE;
        } else {
            switch (networkState) {
                case WIFI:
                    connectionDescription = ConnectionTypeString.WIFI;
                    break;
                case CELLULAR:
                    connectionDescription = getCellularNetworkType();
                    break;
                default:
                    connectionDescription = ConnectionTypeString.UNKNOWN;
                    break;
            }
        }

        return connectionDescription;
    }

    /**
     * Maps the current cellular connection type to the string reported to the api server.
     *
     * @return 2g, 3g, 4g or unknown
     */
    private String getCellularNetworkType() {
        String connectionDescription;
        // Types 3, 4 and 5 give 2g, 3g and 4g; any other type gives unknown.
        switch (connectionType) {
            case 3:
                connectionDescription = ConnectionTypeString.CELLULAR_2G;
                break;
            case 4:
                connectionDescription = ConnectionTypeString.CELLULAR_3G;
                break;
            case 5:
                connectionDescription = ConnectionTypeString.CELLULAR_4G;
                break;
            default:
                connectionDescription = ConnectionTypeString.UNKNOWN;
        }
        return connectionDescription;
    }

    private void setConnectionDescription() {
        // 8 when no network is connected, which clears the description below
        int mappingType = activeNetworkConnected() ?
                activeNetwork.getType() : 8;
        Log.d(TAG, "setConnectionDescription(): mapping type = " + mappingType);

        // The default case is written first but runs only for types other than mobile and wifi.
        // Example: a mobile network with subtype LTE gives "MOBILE_LTE", a blank subtype leaves
        // just the type name, and wifi gives its type name alone.
        switch (mappingType) {
            default:
                connectionDescription = null;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                connectionDescription = activeNetwork.getTypeName();
                String subtype = activeNetwork.getSubtypeName();
                if (!StringUtils.isBlank(subtype)) {
                    connectionDescription += "_" + subtype;
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                connectionDescription = activeNetwork.getTypeName();
                break;
        }
        Log.d(TAG, "setConnectionDescription(): updated - " + connectionDescription);
    }

    private boolean activeNetworkConnected() {
        // Connecting counts as connected, so a network still being set up already gets a
        // description and a label other than "none".
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private void setActiveNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) ContextUtils.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no active network, which activeNetworkConnected treats as
        // disconnected.
        activeNetwork = connMgr.getActiveNetworkInfo();
        boolean activeConn = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (activeConn) {
            Log.d(TAG, "setActiveNetwork(): updated - " + activeNetwork);
        } else {
            Log.d(TAG, "setActiveNetwork(): not connected");
        }
    }

    private void setNetworkState() {
        // Only type 2 becomes WIFI, and only 3 to 5 become CELLULAR; type 1 and every other value,
        // including the initial 0, give DISCONNECTED.
        switch (connectionType) {
            case 2:
                networkState = NetworkState.WIFI;
                break;
            case 3:
            case 4:
            case 5:
                networkState = NetworkState.CELLULAR;
                break;
            case 1:
                networkState = NetworkState.DISCONNECTED;
                break;
            default:
                networkState = NetworkState.DISCONNECTED;
                break;
        }
        Log.d(TAG, "setNetworkState(): updated - " + networkState);
    }

}
