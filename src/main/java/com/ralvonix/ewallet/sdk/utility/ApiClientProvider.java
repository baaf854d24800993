package com.ralvonix.ewallet.sdk.utility;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiClientBuilder;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import okhttp3.OkHttpClient;

public class ApiClientProvider {
    public static final String tag = ApiClientProvider.class.getSimpleName();
    private static JanaApiClient client = null;
    private static boolean gzipRequests = false;

    /**
     * Holds one process-wide client, so this must run once before any getClient call.
     */
    public static void init(final Context context,
                            final OkHttpClient httpClient) {
        // assert only runs when assertions are enabled. Otherwise a repeated init silently
        // replaces the existing client.
        assert client == null;
        String uri = getBaseUri(context);
        assert uri != null;
        String appId = "ewallet_sdk";
        String countryCode = LocaleHelper.getCountry(context);
        if (!FormatUtil.isBlank(countryCode)) {
            // A country code of "ph" gives the app id "ewallet_sdk.ph". A null or blank code keeps
            // "ewallet_sdk".
            appId = String.format(Locale.ENGLISH, "%s.%s", "ewallet_sdk", countryCode);
        }
        // May be null when no host instance id has been stored.
        String instance =
            PrefsUtil.getString(context, "com.ralvonix.ewallet.sdk.HOST_INSTANCE_ID");
        client = new JanaApiClientBuilder()
            .setBaseUri(uri)
            .setDeviceId(DeviceUtil.getAndroidId(context))
            .setAppId(appId)
            .setAppVersion(289)
            .setGzipRequests(gzipRequests)
            .setInstanceId(instance)
            .setContext(context)
            .setSharedHttpClient(httpClient)
            .build();
    }

    public static JanaApiClient getClient(final Context context) {
        assert client != null;
        return client;
    }

    public static String getBaseUri(final Context context) {
        String uri = null;
        try {
            // The ewallet_api_fragment string fills the path slot. With a host set, the path must
            // be empty or start with "/", or the constructor throws. A port of -1 leaves the port
            // out.
            // Each value may be overridden by a system property of the same name, so a run or
            // test can choose the server (e.g. the stand-in in stubs/apiserver).
            uri = new URI(System.getProperty("ewallet_api_scheme", context.getString(R.string.ewallet_api_scheme)),
                          null,
                          System.getProperty("ewallet_api_host", context.getString(R.string.ewallet_api_host)),
                          Integer.parseInt(System.getProperty("ewallet_api_port", String.valueOf(context.getResources().getInteger(R.integer.ewallet_api_port)))),
                          System.getProperty("ewallet_api_fragment", context.getString(R.string.ewallet_api_fragment)),
                          null,
                          null
            ).toString();
        } catch (URISyntaxException e) {
            Log.e(tag, e.getMessage(), e);
        }
        // Null when the URI cannot be built; the error is only logged.
        return uri;
    }
}
