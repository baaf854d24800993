package com.alrarel.browser.managers.profiling;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.profiling.ReportGenericEventsRequest;
import com.alrarel.browser.database.device_apps.DeviceAppsDatabase;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.models.deviceapps.DeviceApp;
import com.alrarel.browser.utilities.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

/**
 * The device's app history report: once a day, a row per installed app (when it was installed or
 * last updated and, where the user granted usage access, its foreground time over the last day) is
 * stored in DeviceAppsDatabase, then stored rows are reported and removed, a batch at a time.
 */
public class DeviceAppsManager {
    private static final String TAG = DeviceAppsManager.class.getSimpleName();
    private static final String SCHEMA_NAME = "DeviceApps";
    private static final int REPORT_VERSION = 1;
    /** Rows sent in one report. */
    static final int REPORT_BATCH_SIZE = 500;

    private static boolean featureIsOn() {
        return ExperimentManager.getExperimentVariant("browser_device_apps_reporting") > 0;
    }

    public static void addAndReportInBackground() {
        ThreadManager.runOnNetworkThread(DeviceAppsManager::addAndReportBlocking);
    }

    static void addAndReportBlocking() {
        if (!RegistrationHelper.isRegistered() || !featureIsOn()) {
            return;
        }
        DeviceAppsDatabase database = DeviceAppsDatabase.getInstance();
        if (!database.addReports(collectDeviceApps(ContextUtils.getApplicationContext()))) {
            Log.w(TAG, "Failed to store the device apps");
        }

        List<DeviceApp> reports = database.getReports(REPORT_BATCH_SIZE);
        if (reports.isEmpty()) {
            return;
        }
        ReportGenericEventsRequest request = ApiClient.doRequest(new ReportGenericEventsRequest(
                DeviceApp.reportsToString(reports), SCHEMA_NAME, REPORT_VERSION));
        if (request.getResponse() == null || !request.getResponse().isSuccessful()) {
            // The rows were taken out of the database for this report; store them again for the
            // next day's report.
            database.addReports(reports);
        }
    }

    /**
     * One row per installed app, dated to the start of today (UTC).
     */
    static List<DeviceApp> collectDeviceApps(Context context) {
        long now = Clock.getInstance().getTime();
        long day = now - now % TimeUnit.DAYS.toMillis(1);
        Map<String, UsageStats> usage = getUsageSinceYesterday(context, now);

        List<DeviceApp> deviceApps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            DeviceApp deviceApp = new DeviceApp(info.packageName, day, info.lastUpdateTime);
            UsageStats stats = usage.get(info.packageName);
            if (stats != null) {
                deviceApp.setTimeInForeground(stats.getTotalTimeInForeground());
                deviceApp.setTimeInForegroundTimestampStart(stats.getFirstTimeStamp());
            }
            deviceApps.add(deviceApp);
        }
        return deviceApps;
    }

    /** Empty unless the user granted this app usage access. */
    private static Map<String, UsageStats> getUsageSinceYesterday(Context context, long now) {
        Map<String, UsageStats> usage = new HashMap<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return usage;
        }
        UsageStatsManager manager =
                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return usage;
        }
        List<UsageStats> statsList = manager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, now - TimeUnit.DAYS.toMillis(1), now);
        if (statsList != null) {
            for (UsageStats stats : statsList) {
                usage.put(stats.getPackageName(), stats);
            }
        }
        return usage;
    }
}
