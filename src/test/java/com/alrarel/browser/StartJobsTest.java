package com.alrarel.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alrarel.browser.activities.login.LoginActivity;
import com.alrarel.browser.database.BaseDatabase;
import com.alrarel.browser.database.pageload.PageloadsDatabase;
import com.alrarel.browser.firstrun.AlraRelFirstRunActivity;
import com.alrarel.browser.helpers.NightModeHelper;
import com.alrarel.browser.helpers.PeriodicJobHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PageloadManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.SessionUtil;
import com.alrarel.browser.utilities.SharedPrefs;
import com.mopub.common.MoPub;
import com.mopub.network.Networking;
import com.mopub.volley.toolbox.HurlStack;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

/** The app's start, as the launcher flow runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        ArtEventBus.install();
        newProcess();
        server = ApiServer.start();
        server.pointAppHere();
        ApiClient.setInstance(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds or 5 s pass (background work posts back). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Each test starts as a new process would: the app's cached preferences objects are made again
     * from the (cleared) store, the once-per-process initialization runs again and no dialog is left
     * showing.
     */
    public static void newProcess() throws ReflectiveOperationException {
        SharedPrefs.setInstance(null);
        setStatic(ExperimentManager.class, "sharedPrefsFile", null);
        ((java.util.Map<?, ?>) getStatic(com.alrarel.browser.dialogs.DialogManager.class, "currentDialogs")).clear();
        for (String flag : new String[] {"initForApplicationStartCalled", "initialized",
                "postRegistrationInitialized"}) {
            ((AtomicBoolean) getStatic(AlraRelBrowserInitializer.class, flag)).set(false);
        }
        // No screen started yet, the page-load store opened on this app's files, no upload pending;
        // no API client (it is built on the server the test points the app at) and no feed loaded.
        setStatic(SessionUtil.class, "instance", null);
        ApiClient.setInstance(null);
        setStatic(com.alrarel.browser.managers.ContentFeedManager.class, "instance", null);
        setStatic(PageloadsDatabase.class, "instance", null);
        setStatic(PageloadManager.class, "pageloadSyncHandler", null);
        ((AtomicBoolean) getStatic(PageloadManager.class, "syncPending")).set(false);
        // Background threads start anew (Robolectric may shut a busy background looper down at a
        // test's end, and a handler on it then drops every later task; requests still waiting on
        // an earlier test's server would hold the network threads).
        setStatic(ThreadManager.class, "bgThreadHandler", null);
        java.util.concurrent.ExecutorService oldNetwork =
                (java.util.concurrent.ExecutorService) getStatic(ThreadManager.class, "networkThreadPoolExecutor");
        if (oldNetwork != null) oldNetwork.shutdownNow();
        setStatic(ThreadManager.class, "networkThreadPoolExecutor", null);
        setStatic(BaseDatabase.class, "dbThreadHandler", null);
        setStatic(PeriodicJobHelper.class, "bgThreadHandler", null);
        // No banner waterfall, no banner view yet; ad macros not yet read from this install's ids.
        setStatic(com.alrarel.browser.ads.banner.BannerAdHelper.class, "instance", null);
        setStatic(com.alrarel.browser.ads.banner.BannerAdHelper.class, "handler", null);
        setStatic(com.alrarel.browser.ads.banner.MoPubBannerAdHandler.class, "adViewOption",
                com.ralvonix.ewallet.sdk.utility.Optional.empty());
        for (String id : new String[] {"deviceId", "googleAdId", "userId", "instanceId"}) {
            setStatic(com.alrarel.browser.helpers.MacroHelper.class, id, null);
        }
        // MoPub not started; its requests go to this machine's discard port, where nothing answers.
        setStatic(MoPub.class, "sSdkInitialized", false);
        setStatic(MoPub.class, "sSdkInitializing", false);
        sendMoPubRequestsTo("http://127.0.0.1:9");
    }

    /**
     * MoPub's ad server can't be had: its requests go, through its own HTTP layer, to the base
     * (scheme, host and port) on this machine instead, path and query kept.
     */
    public static void sendMoPubRequestsTo(String base) throws ReflectiveOperationException {
        if (Networking.getRequestQueue() != null) Networking.getRequestQueue().stop();
        Networking.clearForTesting();
        setStatic(Networking.class, "sUrlRewriter", (HurlStack.UrlRewriter) url ->
                base + url.substring(url.indexOf('/', url.indexOf("//") + 2)));
    }

    private static java.lang.reflect.Field staticField(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(Class<?> type, String name) throws ReflectiveOperationException {
        return staticField(type, name).get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        staticField(type, name).set(null, value);
    }

    /** On first install the start waits for the experiments download, then goes on. */
    @Test
    public void applicationStartWaitsForExperiments() throws Exception {
        server.setExperiment("browser_rate_dialog_stars", 2, 1, null);
        AtomicBoolean started = new AtomicBoolean();
        AlraRelBrowserInitializer.initForApplicationStart(RuntimeEnvironment.getApplication(),
                () -> started.set(true));
        idleUntil(started::get);

        assertTrue(started.get());
        assertEquals(1, ExperimentManager.getExperimentVariant("browser_rate_dialog_stars"));
    }

    /**
     * Every started activity gets the night overlay and a foreground session; the first
     * activity's native step initializes the app (notification channels among others); a
     * user without a wallet account sees Get Started, then the login screen in a new task.
     */
    @Test
    public void firstRunInitializesAppAndOpensLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean loaded = new AtomicBoolean();
        ExperimentManager.initForApplicationStart(() -> loaded.set(true));
        idleUntil(loaded::get);

        ActivityController<AlraRelFirstRunActivity> controller =
                Robolectric.buildActivity(AlraRelFirstRunActivity.class).setup();
        AlraRelFirstRunActivity activity = controller.get();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertNotNull(activity.findViewById(NightModeHelper.getNightModeId()));
        assertTrue(SessionUtil.getInstance().getForegroundSessionId().length() > 0);

        assertTrue(AlraRelBrowserInitializer.isInitialized());
        NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(notifications.getNotificationChannels().size() > 0);

        TextView headline = activity.findViewById(R.id.headline);
        assertEquals(activity.getString(R.string.only_browser_free_recharge).replaceAll("<[^>]*>", ""),
                headline.getText().toString());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        controller.pause().stop().destroy();
    }
}
