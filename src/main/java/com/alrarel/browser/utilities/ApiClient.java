/*
 * Holds one lazily built, process-wide API client and routes the app's requests, counters and
 * tracking reports through it. getInstance builds the client on first use from a server URI and
 * the device, country and instance identifiers, then adds handlers for two server exceptions.
 * Every other method reaches the client through getInstance, so any of them can trigger
 * construction. Tracking methods keep what they last reported in PreferencesManager and write it
 * back after reporting.
 */
package com.alrarel.browser.utilities;

import android.content.Context;
import android.os.StrictMode;

import com.ralvonix.apiclient.api.ExceptionHandler;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiRequest;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.AppVersionTooLowException;
import com.ralvonix.apiclient.api.exceptions.DeviceNotFound;
import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.AppVersionTooLowEvent;
import com.alrarel.browser.helpers.AppVersionHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.managers.ThreadManager;

import java.net.URI;
import java.net.URISyntaxException;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;

public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Volatile so that a client published inside the synchronized block is seen fully assigned by
     * threads taking the unlocked first check in getInstance.
     */
    private static volatile JanaApiClient janaApiClient = null;

    /**
     * Replaces the shared client without locking; getInstance then returns it as is and builds
     * none, and it gets none of the handlers added by initApiClientExceptionHandlers.
     */
    public static void setInstance(JanaApiClient apiClient) {
        janaApiClient = apiClient;
    }

    /**
     * The outer null test avoids the class lock once a client exists; the inner one stops a thread
     * that waited on the lock from building a second client.
     */
    public static JanaApiClient getInstance() {
        if (janaApiClient == null) {
            synchronized (ApiClient.class) {
                if (janaApiClient == null) {
                    try {
                        // A run or test may choose the server with the system property alrarel.api.uri
                        // (e.g. the stand-in in stubs/apiserver); otherwise the app's own host.
                        String apiUriSetting = System.getProperty("alrarel.api.uri");
                        // Without the property the URI is https on port 443 with path /api/; a
                        // property value replaces the whole URI, scheme, port and path included.
                        URI apiUri = apiUriSetting != null ? new URI(apiUriSetting) : new URI("https", null, "api.example", 443, "/api/", null, null);

                        Context context = ContextUtils.getApplicationContext();
                        String country = LocaleHelper.getCountry();

                        String instanceId = InstanceIDHelper.getInstanceID();

                        // Only the device id lookup, construction and handler setup run under the
                        // relaxed disk policy; the finally block restores the caller's policy even
                        // when one of them throws.
                        final StrictMode.ThreadPolicy oldPolicy = AlraRelStrictMode.enableDiskRW(); // rw due to api client constructor operations
                        try {
                            String deviceId = DeviceIdHelper.getDeviceId();
                            janaApiClient = JanaApiClient.getInstance(apiUri.toString(), deviceId, "com.alrarel.browser", 1115, country, false, instanceId, context);
                            initApiClientExceptionHandlers(janaApiClient);
                        } finally {
                            StrictMode.setThreadPolicy(oldPolicy);
                        }

                        Log.d(TAG, "Got a brand new api client, uri = " + apiUri);

                    } catch (URISyntaxException ex) {
                        // Reached when the property holds an invalid URI; the field stays null, so
                        // the next call tries to build again.
                        throw new RuntimeException("Failed to parse API URI");
                    }
                }
            }
        }

        return janaApiClient;
    }

    private static void checkRegistrationStatus() {
        if (!RegistrationHelper.isRegistered()) {
        }
    }

    public static <T extends JanaApiRequest> T doRequest(T request) {
        checkRegistrationStatus();
        return getInstance().doRequest(request);
    }

    public static <T extends JanaApiRequest> T doAsyncRequest(T request) {
        checkRegistrationStatus();
        return getInstance().doAsyncRequest(request);
    }

    public static <T extends JanaApiRequest> void doRequest(T request, JanaApiResponse.Callback callback) {
        checkRegistrationStatus();
        getInstance().doRequest(request, callback);
    }

    public static <T extends JanaApiRequest> void doRequest(T request, JanaApiResponse.Callback callback, JanaApiResponse.FailureCallback failureCallback) {
        checkRegistrationStatus();
        getInstance().doRequest(request, callback, failureCallback);
    }

    /**
     * These overloads go straight to the client without the checkRegistrationStatus call, and the
     * doUnauthenticatedRequest overloads delegate to them.
     */
    public static <T extends JanaApiRequest> T doRequestPreRegistration(T request) {
        return getInstance().doRequest(request);
    }

    public static <T extends JanaApiRequest> void doRequestPreRegistration(T request, JanaApiResponse.Callback callback) {
        getInstance().doRequest(request, callback);
    }

    public static <T extends JanaApiRequest> void doRequestPreRegistration(T request, JanaApiResponse.Callback callback, JanaApiResponse.FailureCallback failureCallback) {
        getInstance().doRequest(request, callback, failureCallback);
    }

    /**
     * Requests that need no session (experiments, versions, attribution, registration): the
     * same as the PreRegistration variants.
     */
    public static <T extends JanaApiRequest> T doUnauthenticatedRequest(T request) {
        return doRequestPreRegistration(request);
    }

    public static <T extends JanaApiRequest> void doUnauthenticatedRequest(T request, JanaApiResponse.Callback callback) {
        doRequestPreRegistration(request, callback);
    }

    public static <T extends JanaApiRequest> void doUnauthenticatedRequest(T request, JanaApiResponse.Callback callback, JanaApiResponse.FailureCallback failureCallback) {
        doRequestPreRegistration(request, callback, failureCallback);
    }

    private static boolean deviceTrackingEnabled() {
        // Only variant 1 turns recording on; any other value from the experiment manager means
        // off.
        return ExperimentManager.getExperimentVariant("browser_record_device_info") == 1;
    }

    public static void trackDeviceData() {
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                JanaApiClient client = getInstance();
                int oldHash = PreferencesManager.getTrackDeviceHash();
                boolean recordingEnabled = deviceTrackingEnabled();
                Context context = ContextUtils.getApplicationContext();
                Integer newHash = client.trackDeviceInfoIfChanged(context, oldHash, recordingEnabled);

                // The client runs even when recording is off, with the flag passed along; a null
                // result or an unchanged hash leaves the stored hash alone, and newHash is unboxed
                // only after the null check.
                if (newHash != null && oldHash != newHash) {
                    PreferencesManager.setTrackDeviceHash(newHash);
                }
            }
        });
    }

    private static boolean networkTrackingEnabled() {
        return ExperimentManager.getExperimentVariant("browser_record_network_info") == 1;
    }

    public static void trackNetworkData() {
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                JanaApiClient client = getInstance();
                boolean recordingEnabled = networkTrackingEnabled();
                // Unlike trackDeviceData, nothing reaches the client when this experiment is off,
                // and the stored hash is untouched.
                if (recordingEnabled) {
                    int oldHash = PreferencesManager.getTrackNetworkHash();
                    Context context = ContextUtils.getApplicationContext();
                    int newHash = client.trackNetworkInfoIfChanged(context, oldHash);
                    if (oldHash != newHash) {
                        PreferencesManager.setTrackNetworkHash(newHash);
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread. The block repeats until a non-blank source is stored, and
     * storing happens only after both tracking calls return, so a throw in either leaves the next
     * call to report again.
     */
    public static void trackInstall() {
        String installSource = PreferencesManager.getInstallSource();

        if (StringUtils.isBlank(installSource)) {
            JanaApiClient client = getInstance();
            Context context = ContextUtils.getApplicationContext();
            String source = context.getPackageManager().getInstallerPackageName("com.alrarel.browser");

            if (StringUtils.isBlank(source)) {
                // A blank installer package name is reported and stored as the UNKNOWN tracking
                // string instead.
                source = TrackingStrings.UNKNOWN.value();
            }

            client.trackInstallSource(context, source, LocaleHelper.getCountry());
            client.trackEmulator(context);
            PreferencesManager.setInstallSource(source);
        }
    }

    public static void trackAppVersion() {
        int lastReportedVersion = PreferencesManager.getLastReportedAppVersion();
        // The same number is passed to the client constructor. With a stored 1114, the counter
        // fires with the current clock time and 1115 is stored, so later calls count nothing.
        if (lastReportedVersion != 1115) {
            CounterClient.count(TrackingStrings.LATEST_APP_VERSION.value(), String.valueOf(1115), "", String.valueOf(Clock.getInstance().getTime()));
            PreferencesManager.setLastReportedAppVersion(1115);
        }
    }

    /**
     * A too-low-version response records the server's minimum version and posts an event carrying
     * it on the default EventBus; a device-not-found response only increments a fatal-error
     * counter.
     */
    private static void initApiClientExceptionHandlers(JanaApiClient apiClient) {
        apiClient.setExceptionHandler(AppVersionTooLowException.class, new ExceptionHandler<AppVersionTooLowException>() {
            @Override
            public void onException(AppVersionTooLowException e) {
                AppVersionHelper.setMinimumSupportedVersion(e.getMinimumSupportedVersion());
                EventBus.getDefault().post(new AppVersionTooLowEvent(e.getMinimumSupportedVersion()));
            }
        });

        apiClient.setExceptionHandler(DeviceNotFound.class, new ExceptionHandler<DeviceNotFound>() {
            @Override
            public void onException(DeviceNotFound e) {
                CounterClient.count(TrackingStrings.FATAL_ERROR, TrackingStrings.DEVICE_NOT_FOUND);
            }
        });
    }

    /**
     * Ids are resolved to strings in order before the string overload runs; an unknown id makes
     * getString throw, and nothing is counted.
     */
    public static void count(int... keyRes) {
        String[] keys = new String[keyRes.length];
        Context context = ContextUtils.getApplicationContext();

        for (int i = 0; i < keyRes.length; ++i) {
            keys[i] = context.getString(keyRes[i]);
        }

        count(keys);
    }

    /**
     * Registered devices count through the client's regular path; before registration the
     * pre-registration path is used, and it also sends the country.
     */
    public static void count(String... keys) {
        Context context = ContextUtils.getApplicationContext();
        JanaApiClient janaApiClient = getInstance();
        if (RegistrationHelper.isRegistered()) {
            janaApiClient.count(context, keys);
        } else {
            janaApiClient.countPreReg(context, LocaleHelper.getCountry(), keys);
        }
    }

    public static void setCountry(String country) {
        JanaApiClient janaApiClient = getInstance();
        janaApiClient.setCountryVersion(country);
    }
}
