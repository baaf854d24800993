/*
 * Keeps the server's minimum supported and suggested app versions in shared preferences and
 * compares them with the built-in version 1214. updateMinimumVersions fetches both versions plus
 * the nudge texts and stores them. checkAppUpToDate reads only the stored values: it posts a
 * sticky too-low event when the build is below the supported minimum; otherwise it shows a nudge
 * dialog when the build is below the suggested version and a day has passed since the last
 * display. The stored versions default to 0 until a fetch succeeds, so neither action can happen
 * before then. launchPlayStore opens the store listing.
 */
package com.alrarel.browser.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.versioning.MinimumSupportedVersionRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.SoftNudgeDialog;
import com.alrarel.browser.events.AppVersionTooLowEvent;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;

public class AppVersionHelper {

    /**
     * This is 1000 × 60 × 60 × 24 = 86,400,000 ms, which is one day. The product fits in an int,
     * so the int arithmetic does not overflow.
     */
    private static final long NUDGE_INTERVAL_MS = 1000 * 60 * 60 * 24;
    private static final String TAG = AppVersionHelper.class.getSimpleName();

	public static void setMinimumSupportedVersion(int version) {
        SharedPrefs.putInt("minimum_supported_app_version", version);
    }

    public static int getMinimumSupportedVersion() {
        return SharedPrefs.getInt("minimum_supported_app_version", 0);
    }

    private static void setMinimumSuggestedVersion(int version) {
        SharedPrefs.putInt("minimum_suggested_app_version", version);
    }

    public static int getMinimumSuggestedVersion() {
        return  SharedPrefs.getInt("minimum_suggested_app_version", 0);
    }

    private static void setMinimumSuggestedAppVersionDescription(String description) {
        SharedPrefs.putString("minimum_suggested_app_version_desc", description);
    }

    private static void setMinimumSuggestedAppVersionDescriptionLocal(String description) {
        SharedPrefs.putString("minimum_suggested_app_version_desc_local", description);
    }

    public static String getMinimumSuggestedAppVersionDescription() {
        return SharedPrefs.getString("minimum_suggested_app_version_desc");
    }

    public static String getMinimumSuggestedAppVersionDescriptionLocal() {
        return SharedPrefs.getString("minimum_suggested_app_version_desc_local");
    }

    private static void setLastNudgeTimestamp(long timestamp) {
        SharedPrefs.putLong("minimum_version_nudge_last_shown", timestamp);
    }

    private static long getLastNudgeTimestamp() {
        return SharedPrefs.getLong("minimum_version_nudge_last_shown", 0L);
    }

    /**
     * A stored minimum of 1300 makes this true. The default of 0 never does.
     */
    public static boolean isAppUnsupported() {
        return 1214 < getMinimumSupportedVersion();
    }

    public static void checkAppUpToDate(final Activity activity) {
        // The check runs on a background thread; only the dialog itself is moved to the UI thread
        // inside checkAppUpToDateBlocking.
        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                checkAppUpToDateBlocking(activity);
            }
        });
    }

    public static void updateMinimumVersionsAsync() {
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                updateMinimumVersionsBlocking();
            }
        });
    }

    public static void updateMinimumVersionsBlocking() {
        MinimumSupportedVersionRequest.MinimumSupportedVersionResponse response = ApiClient.doUnauthenticatedRequest(new MinimumSupportedVersionRequest()).getResponse();

        // On a failed response the method returns before any setter runs, so all previously stored
        // values are kept.
        if (!response.isSuccessful()) {
            Log.w(TAG, "Failed to update minimum version data");
            return;
        }

        setMinimumSuggestedVersion(response.getMinimumSuggestedVersion());
        setMinimumSupportedVersion(response.getMinimumSupportedVersion());
        setMinimumSuggestedAppVersionDescription(response.getMinimumSupportedVersionDesc());
        setMinimumSuggestedAppVersionDescriptionLocal(response.getMinimumSupportedVersionDescLocal());
    }

    public static void checkAppUpToDateBlocking(final Activity activity) {
        if (isAppUnsupported()) {
            // postSticky keeps the event, so subscribers that register later still receive it.
            // Because of the else branch, an unsupported build never also gets the nudge.
            EventBus.getDefault().postSticky(new AppVersionTooLowEvent(getMinimumSupportedVersion()));
        } else if (shouldShowNudgeDialog()) {
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SoftNudgeDialog dialog = SoftNudgeDialog.getInstance(getNudgeMessage(), new SoftNudgeListener());
                    DialogManager.showDialog(activity, dialog);
                }
            });
        }
    }

    private static String getNudgeMessage() {
        String lang = LocaleHelper.getLanguage();
        String localizedMessage = getMinimumSuggestedAppVersionDescriptionLocal();
        // The localized text is used only when the language is not "en" and that text is
        // non-empty. For example, with language "fr" and an empty localized text, the default
        // description is shown.
        boolean showLocalized = !lang.equals("en") && !TextUtils.isEmpty(localizedMessage);

        return showLocalized ? localizedMessage : getMinimumSuggestedAppVersionDescription();
    }

    public static boolean shouldShowNudgeDialog() {
        // Example: with a suggested version of 1300 and no recorded display (timestamp 0), this
        // returns true. If the dialog was shown 23 hours ago, it returns false until 24 hours have
        // passed.
        return getMinimumSuggestedVersion() > 1214 &&
                Clock.getInstance().getTime() - getLastNudgeTimestamp() >= NUDGE_INTERVAL_MS;
    }

    private static class SoftNudgeListener implements SoftNudgeDialog.SoftNudgeDialogListener {
        @Override
        public void onDialogShown() {
            // The timestamp is recorded when the dialog is shown, not when it is dismissed, so the
            // one-day interval counts from the display.
            setLastNudgeTimestamp(Clock.getInstance().getTime());
            CounterClient.count(TrackingStrings.SOFT_NUDGE, TrackingStrings.VIEW);
        }

        @Override
        public void onDialogDismissed() {
            // Both dismissing and cancelling are counted as a skipped upgrade.
            CounterClient.count(TrackingStrings.SOFT_NUDGE, TrackingStrings.UPGRADE_SKIPPED);
        }

        @Override
        public void onDialogCancel() {
            CounterClient.count(TrackingStrings.SOFT_NUDGE, TrackingStrings.UPGRADE_SKIPPED);
        }
    }

    public static void launchPlayStore() {
        Context context = ContextUtils.getApplicationContext();
        String packageName = context.getPackageName();
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context. If no app handles the market: scheme, ActivityNotFoundException
            // is caught and the web listing is opened instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
