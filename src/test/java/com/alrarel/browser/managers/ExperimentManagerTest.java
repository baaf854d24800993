package com.alrarel.browser.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarel.browser.AppUnderTest;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Experiments from the server gate the app's features; each check is reported as an exposure. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentManagerTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();

    /**
     * The variant the app uses is reported in the next batch; once the server moves the device
     * to another variant, a check before the app's next refresh is reported as a mismatch.
     */
    @Test
    public void checkedVariantIsReportedAsExposure() throws Exception {
        test.server.setExperiment("browser_bonus_points_ff", 2, 1, null);
        assertTrue(ExperimentManager.updateExperimentVariantsBlocking());
        assertTrue(PointBoostManager.isBonusPointsOn());
        test.awaitCount("experiment", "browser_bonus_points_ff", "match");

        test.server.setExperiment("browser_bonus_points_ff", 2, 0, null);
        assertTrue(PointBoostManager.isBonusPointsOn());
        test.awaitCount("experiment", "browser_bonus_points_ff", "mismatch");
    }

    /**
     * A known experiment the server leaves out is variant 0; an unknown name is 0 and
     * counted as a cache miss, as is a check before any download.
     */
    @Test
    public void missingExperimentsReadAsControl() throws Exception {
        ExperimentManager.getExperimentVariant("browser_night_probe", false);
        test.awaitCount("browser", "experiment_checked_before_load", "browser_night_probe");

        test.server.setExperiment("browser_bonus_points_ff", 2, 1, null);
        assertTrue(ExperimentManager.updateExperimentVariantsBlocking());
        assertTrue(ExperimentManager.hasLoadedExperimentsEver());
        assertEquals(0, ExperimentManager.getExperimentVariant("keyword_suggestions", false));
        assertEquals(0, ExperimentManager.getExperimentVariant("browser_night_probe", false));
        test.awaitCount("browser", "experiment_cache_miss", "browser_night_probe");
        assertEquals(0, test.server.counted("browser", "experiment_cache_miss", "keyword_suggestions"));
    }

    /** UI metadata is fetched once per six hours unless forced. */
    @Test
    public void metadataIsRefreshedOnlyWhenStaleOrForced() throws Exception {
        test.server.setExperiment("quicklink_folders", 2, 1, Collections.singletonMap("folders", 3));
        assertTrue(ExperimentManager.forceUpdateExperimentMetadataBlocking("quicklink_folders"));
        assertEquals(3, ExperimentManager.getUiExperimentMetadata("quicklink_folders").getInt("folders"));

        test.server.setExperiment("quicklink_folders", 2, 1, Collections.singletonMap("folders", 5));
        assertTrue(ExperimentManager.updateExperimentMetadataBlockingIfStale("quicklink_folders"));
        assertEquals(3, ExperimentManager.getUiExperimentMetadata("quicklink_folders").getInt("folders"));
        assertTrue(ExperimentManager.forceUpdateExperimentMetadataBlocking("quicklink_folders"));
        assertEquals(5, ExperimentManager.getUiExperimentMetadata("quicklink_folders").getInt("folders"));
        assertEquals(0, ExperimentManager.getUiExperimentMetadata("browser_history_reporting").length());
    }
}
