package com.alrarel.browser.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.DeviceIdHelper;
import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.chromium.base.ContextUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * What a registered user's device reports as the app starts and daily: fraud signals, crash
 * reporting and attribution.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryHelpersTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000601");

    /** Flushes the queued counts until the server counted the keys. */
    private void awaitCount(String... keys) throws InterruptedException {
        BooleanSupplier counted = () -> {
            ApiClient.getInstance().flushBatchablesAsync(test.app);
            return test.server.counted(keys) > 0;
        };
        StartJobsTest.idleUntil(counted);
        assertTrue(String.join("/", keys) + " not counted", counted.getAsBoolean());
    }

    private void loadExperiments(String name, int variant) throws InterruptedException {
        test.server.setExperiment(name, 2, variant, null);
        AppUnderTest.updateExperiments();
    }

    /**
     * A rooted device's indicators make the server ask for an attestation; the attestation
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

    /** Only variant 1 of the fraud-checks flag sends; a clean device is not asked to attest. */
    @Test
    public void fraudChecksOnlyInTheirGroupAndOnlyRootedAttest() throws Exception {
        loadExperiments("browser_fraud_checks_ff", 0);
        ShadowBuild.setTags("test-keys");
        FraudHelper.gatherFraudIndicators();

        loadExperiments("browser_fraud_checks_ff", 1);
        ShadowBuild.setTags("release-keys");
        FraudHelper.gatherFraudIndicators();
        Thread.sleep(500);
        ApiClient.getInstance().flushBatchablesAsync(test.app);
        StartJobsTest.idleUntil(() -> false);
        assertEquals(0, test.server.counted("browser", "fraud_helper", "gather_fraud_indicators",
                "send_fraud_indicators", "success"));
    }

    /**
     * Once experiments load, the minidump flag turns the host's crash reporting on; the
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

    /** Attribution starts with the device id as AppsFlyer's customer id, and counts both ids. */
    @Test
    public void attributionStartsWithTheDeviceId() throws Exception {
        ThirdPartyAttributionHelper.start(test.app);
        String deviceId = DeviceIdHelper.getDeviceId();
        assertEquals(deviceId, PreferencesManager.getAppsFlyerUserId());
        awaitCount("browser", "appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(test.app), deviceId, GoogleAdIdHelper.getGoogleAdId(), "");
    }
}
