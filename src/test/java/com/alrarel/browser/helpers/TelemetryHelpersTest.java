package com.alrarel.browser.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alrarel.browser.ArtEventBus;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.DeviceIdHelper;
import com.appsflyer.AppsFlyerLib;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.chromium.base.ContextUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import apiserver.ApiServer;

/**
 * What a registered user's device reports as the app starts and daily: fraud signals (K3), crash
 * reporting and attribution (K4).
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryHelpersTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ArtEventBus.install();
        StartJobsTest.newProcess();
        server = BrowserUserTestSupport.startServerAndRegister(app, "919800000601");
    }

    @After
    public void tearDown() {
        ApiClient.setInstance(null);
        server.stop();
    }

    private void awaitCount(String... keys) throws InterruptedException {
        BooleanSupplier counted = () -> {
            ApiClient.getInstance().flushBatchablesAsync(app);
            return server.counted(keys) > 0;
        };
        StartJobsTest.idleUntil(counted);
        assertTrue(String.join("/", keys) + " not counted", counted.getAsBoolean());
    }

    private void loadExperiments(String name, int variant) throws InterruptedException {
        server.setExperiment(name, 2, variant, null);
        AtomicBoolean loaded = new AtomicBoolean();
        ExperimentManager.updateExperimentVariants(() -> loaded.set(true));
        StartJobsTest.idleUntil(loaded::get);
    }

    /**
     * K3: a rooted device's indicators make the server ask for an attestation; the attestation
     * for the server's nonce is sent back.
     */
    @Test
    public void rootedDeviceSendsAnAttestation() throws Exception {
        loadExperiments("browser_fraud_checks_ff", 1);
        ShadowBuild.setTags("test-keys");
        FraudHelper.gatherFraudIndicators();
        awaitCount("browser", "fraud_helper", "gather_fraud_indicators", "send_fraud_indicators", "success");
        awaitCount("browser", "fraud_helper", "got_safetynet", "success");
        awaitCount("browser", "fraud_helper", "gather_fraud_indicators", "send_safetynet_result", "success");
    }

    /** K3 rules: only variant 1 of the fraud-checks flag sends; a clean device is not asked to attest. */
    @Test
    public void fraudChecksOnlyInTheirGroupAndOnlyRootedAttest() throws Exception {
        loadExperiments("browser_fraud_checks_ff", 0);
        ShadowBuild.setTags("test-keys");
        FraudHelper.gatherFraudIndicators();

        loadExperiments("browser_fraud_checks_ff", 1);
        ShadowBuild.setTags("release-keys");
        FraudHelper.gatherFraudIndicators();
        Thread.sleep(500);
        ApiClient.getInstance().flushBatchablesAsync(app);
        StartJobsTest.idleUntil(() -> false);
        assertEquals(0, server.counted("browser", "fraud_helper", "gather_fraud_indicators",
                "send_fraud_indicators", "success"));
    }

    /**
     * K4: once experiments load, the minidump flag turns the host's crash reporting on; the
     * helper registers for that once only.
     */
    @Test
    public void crashReportingFollowsItsFlagOnce() throws Exception {
        Field initialized = MinidumpUploadHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        MinidumpUploadHelper.initialize();
        loadExperiments("browser_upload_minidumps_ff", 1);
        StartJobsTest.idleUntil(() -> crashReporting());
        assertTrue(crashReporting());

        MinidumpUploadHelper.initialize();
        loadExperiments("browser_upload_minidumps_ff", 0);
        StartJobsTest.idleUntil(() -> !crashReporting());
        assertTrue(crashReporting());
    }

    private static boolean crashReporting() {
        return ContextUtils.getAppSharedPreferences().getBoolean("usage_and_crash_reporting", false);
    }

    /** K4: attribution starts with the device id as AppsFlyer's customer id, and counts both ids. */
    @Test
    public void attributionStartsWithTheDeviceId() throws Exception {
        ThirdPartyAttributionHelper.start(app);
        String deviceId = DeviceIdHelper.getDeviceId();
        assertEquals(deviceId, PreferencesManager.getAppsFlyerUserId());
        awaitCount("browser", "appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(app), deviceId, deviceId, "");
    }
}
