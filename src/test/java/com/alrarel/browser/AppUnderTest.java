package com.alrarel.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.chromium.base.ContextUtils;
import org.chromium.content_public.browser.LoadUrlParams;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

/**
 * The app as a test starts it: a new process ({@link StartJobsTest#newProcess()}) against the API
 * stand-in, with a registered user when a phone number is given (or the wallet SDK started, no one
 * logged in, for {@link #forWallet()}). After the test the screens it opened are closed and the
 * stand-in stopped.
 */
public class AppUnderTest extends ExternalResource {
    private final boolean startServer;
    private final String phoneNumber;
    private boolean forWallet;
    public Application app;
    public ApiServer server;
    public ActivityController<AlraRelBrowserActivity> browser;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The API stand-in, no one registered. */
    public AppUnderTest() {
        this(true, null);
    }

    private AppUnderTest(boolean startServer, String phoneNumber) {
        this.startServer = startServer;
        this.phoneNumber = phoneNumber;
    }

    /** A browser user registered with the phone number, as the first run leaves it. */
    public static AppUnderTest registered(String phoneNumber) {
        return new AppUnderTest(true, phoneNumber);
    }

    /** The API stand-in with the wallet SDK started, no one logged in yet ({@link #logIntoWallet}). */
    public static AppUnderTest forWallet() {
        AppUnderTest test = new AppUnderTest(true, null);
        test.forWallet = true;
        return test;
    }

    /** The new process only; the test starts the stand-in ({@link #startServer}, {@link #register}). */
    public static AppUnderTest withoutServer() {
        return new AppUnderTest(false, null);
    }

    @Override
    protected void before() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.initApplicationContext(app);
        ArtEventBus.install();
        StartJobsTest.newProcess();
        // The device's own browser answers web links too and none is chosen as the default:
        // Android asks which to use.
        ComponentName stock = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(stock);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(stock, webFilter());
        shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);
        if (!startServer) return;
        if (forWallet) {
            server = BrowserUserTestSupport.startServerForWallet(app);
            ApiClient.setInstance(null);
        } else if (phoneNumber == null) {
            startServer();
        } else {
            register(phoneNumber);
        }
    }

    @Override
    protected void after() {
        for (ActivityController<?> screen : opened) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        ApiClient.setInstance(null);
        if (server != null) server.stop();
    }

    /** What a browser's activity answers: plain web links. */
    public static IntentFilter webFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        return filter;
    }

    /** Starts the API stand-in with no one registered, the app pointed at it. */
    public void startServer() throws Exception {
        server = ApiServer.start();
        server.pointAppHere();
        ApiClient.setInstance(null);
    }

    /** Starts the API stand-in and registers a browser user on it. */
    public void register(String phoneNumber) throws Exception {
        server = BrowserUserTestSupport.startServerAndRegister(app, phoneNumber);
    }

    /** Logs in to the wallet with the phone number, as sign-in leaves it (no browser registration). */
    public void logIntoWallet(String phoneNumber) throws Exception {
        BrowserUserTestSupport.logIntoWallet(app, server, phoneNumber);
    }

    /** Runs the main looper until the condition holds; fails if it does not in time. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        StartJobsTest.idleUntil(condition);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Sends the queued counts in one batch and waits for the server to count the keys. */
    public void awaitCount(String... keys) throws InterruptedException {
        ApiClient.getInstance().flushBatchablesAsync(app);
        BooleanSupplier counted = () -> server.counted(keys) > 0;
        StartJobsTest.idleUntil(counted);
        assertTrue(String.join("/", keys) + " not counted", counted.getAsBoolean());
    }

    /** The experiments' download at the app's start, waited for. */
    public static void startExperiments() throws InterruptedException {
        AtomicBoolean loaded = new AtomicBoolean();
        ExperimentManager.initForApplicationStart(() -> loaded.set(true));
        await(loaded::get);
    }

    /** The experiments fetched again (the server's variants since set), waited for. */
    public static void updateExperiments() throws InterruptedException {
        AtomicBoolean loaded = new AtomicBoolean();
        ExperimentManager.updateExperimentVariants(() -> loaded.set(true));
        await(loaded::get);
    }

    /** Opens the screen from the intent (null: the class's own) as far as resumed; closed after the test. */
    public <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Opens the browser screen from the intent and waits for its tab. */
    public AlraRelBrowserActivity openBrowser(Intent intent) throws InterruptedException {
        browser = open(AlraRelBrowserActivity.class, intent);
        await(() -> browser.get().getActivityTab() != null);
        return browser.get();
    }

    /** Opens the browser screen as the launcher does and waits for its tab. */
    public AlraRelBrowserActivity openBrowser() throws InterruptedException {
        return openBrowser(new Intent(app, AlraRelBrowserActivity.class));
    }

    /** Loads the URL in the browser's tab. */
    public void load(String url) {
        browser.get().getActivityTab().loadUrl(new LoadUrlParams(url, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
