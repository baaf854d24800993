/*
 * Static helpers for a rewarded-video bonus. The reward size comes from an experiment variant, and
 * daily progress (videos watched and last watch time) is stored through PreferencesManager.
 * issueRewardedVideoPointsBoost checks registration before posting to the network thread, and the
 * worker checks login before it sends the request. The worker counts the request and its failure
 * or success, and it syncs point boosts only after success.
 */
package com.alrarel.browser.managers;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.rewarded_video.IssueRewardedVideoBoostRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.Timestamp;

public class RewardedVideoManager {

    private static final String VIDEO_AD_UNIT_ID = "YOUR_VIDEO_AD_UNIT_ID";

    private static final int TOTAL_VIDEOS = 5;

    private static final int VARIANT_ONE_POINTS = 50;

    private static final int VARIANT_TWO_POINTS = 100;

    public static int getExperimentVariant() {
        return ExperimentManager.getExperimentVariant("rewarded_video_bonus_points");
    }

    public static int getTotalNumberOfVideos() {
        return TOTAL_VIDEOS;
    }

    /**
     * Variant 1 gives 50 points and variant 2 gives 100; any other variant, including 0, yields
     * -1.
     */
    public static int getRewardPoints() {
        int rewardPoints;
        switch (getExperimentVariant()) {
            case 1:
                rewardPoints = VARIANT_ONE_POINTS;
                break;
            case 2:
                rewardPoints = VARIANT_TWO_POINTS;
                break;
            default:
                rewardPoints = -1;
        }
        return rewardPoints;
    }

    /**
     * The current clock time is floored to the start of its day, so a last-watched time before
     * that floor means the last recorded watch fell on an earlier day.
     */
    public static boolean isNewDay() {
        long today = Timestamp.floorMillisToDay(Clock.getInstance().getTime());
        return getVideoLastWatchedAt() < today;
    }

    public static boolean isUserInBeaconBrandExperience() {
        return ExperimentManager.getExperimentVariant("beacon_brand_experience_v3") > 0;
    }

    public static String getVideoAdUnitId() {
        return VIDEO_AD_UNIT_ID;
    }

    public static int getNumVideosWatched() {
        return PreferencesManager.getNumRewardedVideosWatched();
    }

    public static void setNumVideosWatched(int videosWatched) {
        PreferencesManager.setNumRewardedVideosWatched(videosWatched);
    }

    private static long getVideoLastWatchedAt() {
        return PreferencesManager.getTimeRewardedVideoLastWatched();
    }

    public static void setVideoLastWatchedAt(long timeMs) {
        PreferencesManager.setTimeRewardedVideoLastWatched(timeMs);
    }

    /**
     * Returns at once; the request runs later on the network thread, and only for registered
     * users.
     */
    public static void issueRewardedVideoPointsBoost() {
        if (RegistrationHelper.isRegistered()) {
            ThreadManager.runOnNetworkThread(new Runnable() {
                @Override
                public void run() {
                    blockingIssueRewardedVideoPointsBoost();
                }
            });
        }
    }

    /**
     * Blocks on the API call, so it must run off the UI thread; PointBoostManager.syncPointBoosts
     * runs only when the response reports success.
     */
    private static void blockingIssueRewardedVideoPointsBoost() {
        if (RegistrationHelper.isLoggedIn()) {
            CounterClient.count(TrackingStrings.REWARDED_VIDEO, TrackingStrings.BONUS_POINTS, TrackingStrings.REQUEST);
            IssueRewardedVideoBoostRequest issueRewardedVideoBoostRequest =
                    ApiClient.doRequest(new IssueRewardedVideoBoostRequest());
            IssueRewardedVideoBoostRequest.IssueRewardedVideoBoostResponse response = issueRewardedVideoBoostRequest.getResponse();
            if (!response.isSuccessful()) {
                CounterClient.count(TrackingStrings.REWARDED_VIDEO, TrackingStrings.BONUS_POINTS,
                        TrackingStrings.REQUEST, TrackingStrings.FAILURE);
            } else {
                CounterClient.count(TrackingStrings.REWARDED_VIDEO, TrackingStrings.BONUS_POINTS,
                        TrackingStrings.REQUEST, TrackingStrings.SUCCESS);
                PointBoostManager.syncPointBoosts();
            }
        }
    }
}
