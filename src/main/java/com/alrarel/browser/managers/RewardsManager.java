/*
 * Syncs reward state with the server and stores the returned referral figures in SharedPrefs,
 * where ReferralManager reads them. The sync sends a one-entry map of local reward flags saying
 * whether this is the default browser. On success it writes the referral style, value and referree
 * figures, then posts a ReferralValueChangeEvent so subscribers can read them again.
 * getRewardsStateRatelimited hands out the same map at most once per hour, using a timestamp kept
 * in SharedPrefs.
 */
package com.alrarel.browser.managers;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.rewards.SyncBoostedRewardsRequest;
import com.alrarel.browser.events.ReferralValueChangeEvent;
import com.alrarel.browser.helpers.DefaultBrowserHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;

public class RewardsManager {
    private static final String TAG = RewardsManager.class.getSimpleName();
    private static final String DEFAULT_BROWSER = "default_browser";

    // One hour in milliseconds
    private static final long REWARD_STATE_RATELIMIT_MS = 60 * 60 * 1000;

    public static void syncRewardsState() {
        // Queues the blocking sync on the network thread and returns at once.
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                syncRewardsStateBlocking();
            }
        });
    }

    public static Map<String, Boolean> getRewardsState() {
        Map<String, Boolean> rewardState = new HashMap<>();
        rewardState.put(DEFAULT_BROWSER, DefaultBrowserHelper.isDefaultBrowser());

        return rewardState;
    }

    public static Map<String, Boolean> getRewardsStateRatelimited() {
        // Returns null within an hour of the last call that returned a map. The timestamp is saved
        // as soon as the map is handed out. With the last report at t, a call at t+59 min gets
        // null and one at t+60 min gets the map, because the check is strict. The default
        // timestamp of 0 lets the first call through.
        if (!hasReportedRewardStateRecently()) {
            setLastRewardReportTimestamp(Clock.getInstance().getTime());
            return getRewardsState();
        }
        return null;
    }

    public static void syncRewardsStateBlocking() {
        // Does nothing for unregistered users; a failed request only logs and leaves the stored
        // values unchanged.
        if (!RegistrationHelper.isRegistered()) {
            return;
        }

        SyncBoostedRewardsRequest.SyncBoostedRewardsResponse response = ApiClient.doRequest(new SyncBoostedRewardsRequest(getRewardsState())).getResponse();

        if (!response.isSuccessful()) {
            Log.w(TAG, "Failed to sync rewards state");
        } else {
            // The style and values go through setReferralProperties and the counts through a
            // second edit. The event is posted after both edits are applied.
            setReferralProperties(response.getReferralStyleString(), response.getReferralValue(), response.getReferreeValue());

            SharedPrefs.getInstance()
                    .edit()
                    .putInt("referree_points_needed", response.getReferreePointsNeeded())
                    .putInt("referree_days_needed", response.getReferreeDaysNeeded())
                    .putInt("referral_registered_count", response.getReferralRegisteredCount())
                    .putInt("referral_completed_count", response.getReferralCompletedCount())
                    .apply();

            EventBus.getDefault().post(new ReferralValueChangeEvent());
        }
    }

    public static void setReferralProperties(String referralStyle, int referralValue, int referreeValue) {
        // Writes, in one edit, the three keys that ReferralManager's getReferralStyle,
        // getReferralValue and getTwoSidedReferreePoints read.
        SharedPrefs.getInstance()
                .edit()
                .putString("referral_style", referralStyle)
                .putInt("referral_value_v2", referralValue)
                .putInt("referree_value", referreeValue)
                .apply();
    }


    private static boolean hasReportedRewardStateRecently() {
        return Clock.getInstance().getTime() - getLastRewardReportTimestamp() < REWARD_STATE_RATELIMIT_MS;
    }

    private static long getLastRewardReportTimestamp() {
        return SharedPrefs.getLong("boosted_rewards_last_check_timestamp", 0);
    }

    private static void setLastRewardReportTimestamp(long timestamp) {
        SharedPrefs.putLong("boosted_rewards_last_check_timestamp", timestamp);
    }
}
