/*
 * Runs the browser's app-level startup in three one-shot phases, each guarded by its own
 * AtomicBoolean. initForApplicationStart runs early, and on its first call it hands the callback
 * to ExperimentManager. initialize runs from the Application after native loading: it sets up
 * Firebase, the wallet and Fabric with disk access allowed, schedules background jobs, starts
 * tracking and ad blocking, and runs the registration-dependent work if the user is already
 * registered. initializePostRegistration does points, rewards and fraud syncing once registration
 * finishes later. It then runs the same registration-dependent work. The shared
 * postRegistrationInitialized flag lets only one of the two paths run that work.
 */
package com.alrarel.browser;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.PostRegistrationInitializationEvent;
import com.alrarel.browser.helpers.DefaultBrowserHelper;
import com.alrarel.browser.helpers.ExceptionTrackingHelper;
import com.alrarel.browser.helpers.FTUEHelper;
import com.alrarel.browser.helpers.FabricHelper;
import com.alrarel.browser.helpers.FcmRegistrationHelper;
import com.alrarel.browser.helpers.FraudHelper;
import com.alrarel.browser.helpers.MinidumpUploadHelper;
import com.alrarel.browser.helpers.NetworkHelper;
import com.alrarel.browser.helpers.PeriodicJobHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.helpers.ThirdPartyAttributionHelper;
import com.alrarel.browser.managers.AdBlockManager;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.AppNextActionsManager;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.IABMappingsManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.managers.PopularVideosManager;
import com.alrarel.browser.managers.RewardsManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.managers.search.SearchKeywordManager;
import com.alrarel.browser.notifications.AlrarelBrowserNotificationType;
import com.alrarel.browser.utilities.InstanceIDHelper;
import com.alrarel.browser.utilities.AlraRelStrictMode;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.SessionUtil;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.WalletWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.chrome.browser.document.ChromeLauncherActivity;
import org.greenrobot.eventbus.EventBus;

public class AlraRelBrowserInitializer {

    private static final String TAG = AlraRelBrowserInitializer.class.getSimpleName();

    // Ensures initForApplicationStart does its setup only once
    private static AtomicBoolean initForApplicationStartCalled = new AtomicBoolean(false);
    // Ensures initialize runs only once
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    // Ensures the registration-dependent initialization runs only once
    private static AtomicBoolean postRegistrationInitialized = new AtomicBoolean(false);

    private static void initializeDependencies(Application application) {
        // The policy returned by enableDiskRW is put back in the finally block, so the thread's
        // StrictMode setting is restored even when one of these setup calls throws.
        StrictMode.ThreadPolicy policy = AlraRelStrictMode.enableDiskRW();
        try {
            FcmRegistrationHelper.initFirebaseApp(application);
            String currentInstanceID = InstanceIDHelper.getInstanceID();

            String preLoginIpCountry =
                    SharedPrefs.getString("pre_login_ip_country");
            // The wallet is given the app ID, version code, current instance ID and the stored
            // pre-login IP country.
            WalletWrapper.getInstance().initialize(
                    BuildConfig.APPLICATION_ID, BuildConfig.VERSION_CODE, currentInstanceID,
                    preLoginIpCountry);
            FabricHelper.start(application);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    private static void initializeServices(Application application) {
        AlrarelBrowserNotificationType.initializeNotificationChannels();

        PeriodicJobHelper.schedulePeriodicTasksAsync(application);
    }

    public static boolean isInitialized() {
        // The flag is claimed before the native-loader check, so this reports true even if
        // initialize went on to throw.
        return Boolean.TRUE.equals(initialized.get());
    }

    public static void initForApplicationStart(Application application, final Runnable callback) {
        // Repeat calls run the callback right away on the calling thread instead of dropping it.
        // Only the first call starts attribution and image loading and goes through
        // ExperimentManager.
        if (!initForApplicationStartCalled.compareAndSet(false, true)) {
            callback.run();
            return;
        }
        ThirdPartyAttributionHelper.start(application);
        PicassoUtil.initialize();
        // When the callback runs after the first call is up to ExperimentManager.
        ExperimentManager.initForApplicationStart(callback);
    }

    public static void initialize(Application application) {

        // compareAndSet lets exactly one caller through. Later calls, including any after a failed
        // native check, just log.
        if (!initialized.compareAndSet(false, true)) {
            Log.d(TAG, "Already initialized, nothing to do");
            return;
        }

        if (!LibraryLoader.isInitialized()) {
            throw new RuntimeException("Cannot initialize alraRel browser dependencies "
                    + "before native initialization");
        }

        initializeDependencies(application);
        initializeServices(application);

        AdBlockManager.initialize();

        ThirdPartyAttributionHelper.trackSessionStart();

        ExceptionTrackingHelper.initialize();

        MinidumpUploadHelper.initialize();

        if (DefaultBrowserHelper.isDefaultBrowser()) {
            CounterClient.count(TrackingStrings.IS_DEFAULT);
        }

        // For an already-registered user, the flag is set before the shared work runs, so a later
        // initializePostRegistration call returns early and the work is not repeated.
        if (RegistrationHelper.isRegistered()) {
            CounterClient.count(TrackingStrings.APP_OPEN.value(),
                    SessionUtil.getInstance().getForegroundSessionId());
            postRegistrationInitialized.set(true);
            initializeRequiringRegistration();
        }
        NetworkHelper.init();
        if (isHomeScreenShortcutEnabled(ContextUtils.getApplicationContext())) {
            createShortcut();
        }
    }

    private static boolean isHomeScreenShortcutEnabled(Context context) {
        // Only variant value 1 turns the shortcut on; any other value leaves it off.
        return ExperimentManager.getExperimentVariant(
                "browser_home_screen_shortcut_enabled") == 1;
    }

    /**
     * Adds the home-screen shortcut at most once per install, tracked by the has_added_shortcut
     * preference. The shortcut is requested through the launcher's INSTALL_SHORTCUT broadcast. The
     * preference is written after the broadcast is sent, whether or not a launcher acts on it.
     */
    private static void createShortcut() {
        final Context appContext = ContextUtils.getApplicationContext();
        boolean hasAddedShortcut = SharedPrefs.getBoolean(
                "has_added_shortcut");
        if (!hasAddedShortcut) {
            Intent intent = new Intent(appContext, ChromeLauncherActivity.class);
            // NEW_TASK is needed because the intent is launched from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent installIntent = new Intent();
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "alraRel Browser");
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(appContext, R.drawable.ic_launcher));
            installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            appContext.sendBroadcast(installIntent);
            SharedPrefs.putBoolean("has_added_shortcut", true);
        }
    }

    /**
     * Shared by both registration paths, whose flag checks keep this to one run per process. The
     * phone-number updates are posted to a background thread. The sticky event is posted last, so
     * subscribers that register afterwards still receive it.
     */
    private static void initializeRequiringRegistration() {
        RewardsManager.syncRewardsState();
        AdConfigurationManager.fetchConfigurationFromServer();
        PopularVideosManager.getInstance().reload(false);
        SearchKeywordManager.onAppStart();
        IABMappingsManager.onAppStart();
        AppNextActionsManager.getInstance().initialize();

        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                WalletSDK.PhoneNumbers.periodicallyUpdatePhoneNumbers(
                        ContextUtils.getApplicationContext());
            }
        });
        EventBus.getDefault().postSticky(new PostRegistrationInitializationEvent());
    }

    /**
     * Called once registration completes. It returns early if initialize already handled a
     * registered user. Like initialize, it throws if the native library is not loaded yet, after
     * the flag has already been claimed.
     */
    public static void initializePostRegistration() {
        if (!postRegistrationInitialized.compareAndSet(false, true)) {
            Log.d(TAG, "Already post registration initialized, nothing to do");
            return;
        }

        if (!LibraryLoader.isInitialized()) {
            throw new RuntimeException("Cannot initialize alraRel browser dependencies "
                    + "before native initialization");
        }

        CounterClient.count(TrackingStrings.APP_OPEN.value(),
                SessionUtil.getInstance().getForegroundSessionId());

        PointsManager.syncPointsPeriodically();
        RewardsManager.syncRewardsState();
        PointBoostManager.syncPointBoosts();
        PointBoostManager.syncRedeemedPointBoostsPeriodically(true);
        FraudHelper.gatherFraudIndicators();
        PopularSitesManager.refreshPopularSitesAsync();
        FTUEHelper.setShouldShowChunkyDialog(false);
        initializeRequiringRegistration();
    }
}
