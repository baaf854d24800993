/*
 * Sends attribution signals to AppsFlyer, Facebook app events and the internal CounterClient, and
 * reports AppsFlyer install conversion data to the app's API. start must run first: it sets the
 * AppsFlyer customer user id, posts AppsFlyer setup to the UI thread and creates the static
 * Facebook logger. The public track methods all go through trackAttributionEvent, which sends one
 * EventKey to each of the three sinks. The customer id saved in PreferencesManager is shared
 * state: it is added to every AppsFlyer event and to each counter record.
 */
package com.alrarel.browser.helpers;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.attribution.AppsFlyerInstallAttributionRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.CounterValue;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.DeviceIdHelper;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.AlraRelStrictMode;
import com.alrarel.browser.utilities.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.base.ThreadUtils;

public class ThirdPartyAttributionHelper {

    private static final String APPSFLYER_PREINSTALL_SHARED_PREF = "preInstallName";
    private static final String APPSFLYER_SHARED_PREFERENCES = "appsflyer-data";
    /**
     * Stays null until start creates it, and also if Facebook throws during activation, so every
     * use must check for null.
     */
    private static AppEventsLogger facebookLogger;
    private static final String NO_PARTNER = "no_partner";

    /**
     * Event names sent to the attribution sinks; each constant's lowercased name is the wire
     * value.
     */
    private enum EventKey implements CounterValue {
        APPSFLYER_ID,
        REGISTRATION_START,
        REGISTRATION_COMPLETE,
        LOGIN_COMPLETE,
        SESSION_START,
        ADMOB_DISPLAY_AD_CLICK,
        APP_WALL_CLICK,
        FACEBOOK_AD_CLICK,
        ADD_TO_EWALLET,
        MOPUB_DISPLAY_AD_CLICK,
        FIRST_USER_ACTION,
        AUTOCOMPLETE_SEARCH,
        FREEFORM_SEARCH,
        CPI_DISPLAY_AD_CLICK,
        TRENDING_SEARCH_CLICK;

        @Override
        public String value() {
            // For example FIRST_USER_ACTION gives "first_user_action"; Locale.US keeps the result
            // the same on devices with locales such as Turkish, where the default lowercasing of
            // "I" differs.
            return toString().toLowerCase(Locale.US);
        }
    }

    /**
     * The customer id is set on the calling thread before the AppsFlyer setup is posted, so it is
     * in place before tracking starts.
     */
    public static void start(Application application) {
        if (thirdPartyAttributionEnabled()) {
            setCustomerUserId(DeviceIdHelper.getDeviceId());
            ThreadUtils.runOnUiThread(new AppsFlyerInit(application));

            // Facebook is skipped under Robolectric, and a FacebookException is counted rather
            // than rethrown, so in both cases facebookLogger stays null.
            if (!isRoboUnitTest()) {
                try {
                    AppEventsLogger.activateApp(application);
                    facebookLogger = AppEventsLogger.newLogger(ContextUtils.getApplicationContext());
                } catch (FacebookException e) {
                    CounterClient.count(TrackingStrings.ATTRIBUTION_ERROR.value(), e.getMessage());
                }
            }
        }
    }

    // Writes a preinstall attribution into AppsFlyer's preferences when the build has a partner.
    private static void checkForApkLevelAFAttribution() {

        if (hasPartner())
            ContextUtils.getApplicationContext()
                    .getSharedPreferences(APPSFLYER_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                    .edit().putString(APPSFLYER_PREINSTALL_SHARED_PREF,
                    "{\"pid\":\"no_partner\", \"c\":\"no_partner\",\"af_adset\":\"no_partner\"}'").apply();

    }

    private static boolean hasPartner() {
        return !NO_PARTNER.equals(NO_PARTNER);
    }

    public static boolean isRoboUnitTest() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    public static void trackFirstUserAction() {
        trackAttributionEvent(EventKey.FIRST_USER_ACTION);
    }

    /**
     * Does nothing for a null or empty id; otherwise it saves the id and records it together with
     * other device identifiers.
     */
    private static void setCustomerUserId(String customerUserId) {
        if (!TextUtils.isEmpty(customerUserId)) {
            AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);

            String telephonyDeviceId = "";
            Context context = ContextUtils.getApplicationContext();
            String googleAdId = "";

            // Any exception is swallowed and both values stay empty. Because the ad id is fetched
            // after the telephony call, a failure there also leaves googleAdId empty.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                telephonyDeviceId = telephonyManager.getDeviceId();
                googleAdId = GoogleAdIdHelper.getOrUpdateGoogleAdId();
            } catch (Exception ignored) {}

            // The saved id is later read back by getEventParams and countEvent.
            PreferencesManager.setAppsFlyerUserId(customerUserId);

            CounterClient.count(EventKey.APPSFLYER_ID.value(), getAppsFlyerUID(),
                    StringUtils.nullToEmpty(customerUserId), StringUtils.nullToEmpty(googleAdId),
                    StringUtils.nullToEmpty(telephonyDeviceId));
        }
    }

    /**
     * Each event goes to AppsFlyer, to Facebook when a logger exists, and to the counter, but only
     * outside Robolectric.
     */
    private static void trackAttributionEvent(EventKey eventKey) {
        if (!isRoboUnitTest() && thirdPartyAttributionEnabled()) {
            trackAppsFlyerEvent(eventKey.value());
            if (facebookLogger != null) facebookLogger.logEvent(eventKey.value());
            countEvent(eventKey);
        }
    }

    private static boolean thirdPartyAttributionEnabled() {
        return true;
    }

    public static void trackRegistrationStart() {
        trackAttributionEvent(EventKey.REGISTRATION_START);
    }

    public static void trackRegistrationComplete() {
        // A returning user is reported as LOGIN_COMPLETE instead of REGISTRATION_COMPLETE.
        trackAttributionEvent(RegistrationHelper.isReturningUser() ?
                EventKey.LOGIN_COMPLETE : EventKey.REGISTRATION_COMPLETE);
    }

    public static void trackSessionStart() {
        trackAttributionEvent(EventKey.SESSION_START);
    }

    public static void trackAdMobClick() {
        trackAttributionEvent(EventKey.ADMOB_DISPLAY_AD_CLICK);
    }

    public static void trackMoPubClick() {
        trackAttributionEvent(EventKey.MOPUB_DISPLAY_AD_CLICK);
    }

    public static void trackAppWallClick() {
        trackAttributionEvent(EventKey.APP_WALL_CLICK);
    }

    public static void trackCPIDisplayAdClick() {
        trackAttributionEvent(EventKey.CPI_DISPLAY_AD_CLICK);
    }

    public static void trackTrendingSearchClick() {
        trackAttributionEvent(EventKey.TRENDING_SEARCH_CLICK);
    }

    public static void trackFacebookBannerAdClick() {
        trackAttributionEvent(EventKey.FACEBOOK_AD_CLICK);
    }

    public static void trackFreeFormSearch() {
        trackAttributionEvent(EventKey.FREEFORM_SEARCH);
    }

    public static void trackAutoCompleteSearch() {
        trackAttributionEvent(EventKey.AUTOCOMPLETE_SEARCH);
    }

    public static void trackConvertPointsToEwalletCredit() {
        trackAttributionEvent(EventKey.ADD_TO_EWALLET);
    }

    /**
     * Disk reads and writes are allowed under StrictMode only for this call. The finally block
     * restores the previous policy even if AppsFlyer throws.
     */
    private static String getAppsFlyerUID() {
        StrictMode.ThreadPolicy oldPolicy = AlraRelStrictMode.enableDiskRW();
        try {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(ContextUtils.getApplicationContext());
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    private static void trackAppsFlyerEvent(String name) {
        trackAppsFlyerEvent(name, null);
    }

    /**
     * Extra values are merged over a new base map on each call, so a caller key named
     * af_customer_user_id would replace the stored id.
     */
    private static void trackAppsFlyerEvent(String name, Map<String, Object> eventValues) {
        Map<String, Object> values = getEventParams();
        if (eventValues != null && !eventValues.isEmpty()) values.putAll(eventValues);
        AppsFlyerLib.getInstance().trackEvent(ContextUtils.getApplicationContext(), name, values);
    }

    private static void countEvent(CounterValue eventKey) {
        // Logs the event name, the AppsFlyer UID and the stored customer id, with an empty string
        // when that id is null.
        CounterClient.count(TrackingStrings.ATTRIBUTION_EVENT.value(), eventKey.value(), getAppsFlyerUID(),
                StringUtils.nullToEmpty(PreferencesManager.getAppsFlyerUserId()));
    }

    /**
     * Adds af_customer_user_id only when an id is stored; otherwise the map is empty.
     */
    private static Map<String, Object> getEventParams() {
        Map<String, Object> params = new HashMap<>();
        String appsFlyerUserId = PreferencesManager.getAppsFlyerUserId();

        if (!TextUtils.isEmpty(appsFlyerUserId)) {
            params.put("af_customer_user_id", appsFlyerUserId);
        }

        return params;
    }

    /**
     * Receives AppsFlyer conversion callbacks; app-open and attribution-failure callbacks are
     * ignored.
     */
    private static class AppsFlyerInstallTracking implements AppsFlyerConversionListener {

        @SuppressLint("DefaultLocale")
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            // The success flag is set only in the response callback, so after a failed send the
            // data is sent again the next time conversion data loads.
            if (PreferencesManager.getAfInstallTrackSuccess())
                return;

            final String appsFlyerUID = getAppsFlyerUID();
            final String country = LocaleHelper.getCountry();
            final String googleAdId = GoogleAdIdHelper.getOrUpdateGoogleAdId();

            ApiClient.doUnauthenticatedRequest(
                    new AppsFlyerInstallAttributionRequest(conversionData, country,
                            appsFlyerUID, googleAdId), new JanaApiResponse.Callback() {
                        @Override
                        public void onResponse(JanaApiResponse response) {
                            PreferencesManager.setAfInstallTrackSuccess();
                        }
                    }, new JanaApiResponse.FailureCallback() {
                        @Override
                        public void onFailure() {
                            CounterClient.count(TrackingStrings.APPSFLYER_INSTALL_ATTRIBUTION,
                                    TrackingStrings.SEND_CONVERSION_DATA, TrackingStrings.FAILURE);
                        }
                    });

            // Each conversion attribute is logged after the request is handed to ApiClient.
            for (Map.Entry<String, String> attrName : conversionData.entrySet()) {
                Log.d("AppsFlyer_4.8.14", "Attribute: " + attrName.getKey() + "="
                        + attrName.getValue());
            }
        }

        @Override
        public void onInstallConversionFailure(String error) {
            CounterClient.count(TrackingStrings.APPSFLYER_INSTALL_ATTRIBUTION.value(),
                    TrackingStrings.INSTALL_CONVERSION_FAILURE.value(), error);
            Log.d("AppsFlyer_4.8.14", "Error getting conversion data: " + error);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {}

        @Override
        public void onAttributionFailure(String error) {}
    }

    /**
     * Holds the Application weakly so the posted runnable does not keep it alive; if it has been
     * collected, setup is skipped.
     */
    private static class AppsFlyerInit implements Runnable {

        private WeakReference<Application> applicationWeakReference;

        private AppsFlyerInit(Application application) {
            applicationWeakReference = new WeakReference<>(application);
        }

        @Override
        public void run() {
            Application application = applicationWeakReference.get();
            if (application != null) {
                // The preinstall write and listener registration come before startTracking, so
                // both are in place when tracking begins.
                checkForApkLevelAFAttribution();
                AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
                appsFlyer.registerConversionListener(application, new AppsFlyerInstallTracking());
                appsFlyer.startTracking(application, "YOUR_APPSFLYER_DEV_KEY");
            }
        }
    }

    /**
     * Passes the token to AppsFlyer's updateServerUninstallToken using the application context.
     */
    public static void setFcmToken(String fcmToken) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(ContextUtils.getApplicationContext(), fcmToken);
    }
}
