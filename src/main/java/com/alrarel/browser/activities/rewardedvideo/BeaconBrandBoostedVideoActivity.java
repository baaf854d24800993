/*
 * Plays a rewarded video ad as soon as the screen opens and, when the video finishes, asks
 * BrandBoostManager to activate a beacon brand boost. onCreate first sets up the MoPub rewarded
 * video network, then requests an ad. The listener callbacks log each stage through CounterClient
 * and close the screen after a close, after completion, or after a first load that fails. The
 * videoLoadSuccess flag, set by a successful load, decides how a later failure is logged and
 * whether completion grants the boost.
 */
package com.alrarel.browser.activities.rewardedvideo;

import android.app.Activity;
import android.os.Bundle;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.BaseAlraRelActivity;
import com.alrarel.browser.ads.RewardedVideoListener;
import com.alrarel.browser.ads.networks.MoPubNetwork;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.managers.BrandBoostManager;

import static com.alrarel.browser.counter.TrackingStrings.BEACON_BRAND;
import static com.alrarel.browser.counter.TrackingStrings.CLOSED;
import static com.alrarel.browser.counter.TrackingStrings.COMPLETED;
import static com.alrarel.browser.counter.TrackingStrings.ERROR;
import static com.alrarel.browser.counter.TrackingStrings.FAILURE;
import static com.alrarel.browser.counter.TrackingStrings.LOAD;
import static com.alrarel.browser.counter.TrackingStrings.REWARDED_VIDEO;
import static com.alrarel.browser.counter.TrackingStrings.START;
import static com.alrarel.browser.counter.TrackingStrings.SUCCESS;

public class BeaconBrandBoostedVideoActivity extends BaseAlraRelActivity {
    /**
     * Set by a successful load and cleared by a load failure that follows one. It chooses the
     * branch in onRewardedVideoLoadFailure and gates the boost in onRewardedVideoCompleted.
     */
    private boolean videoLoadSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rewarded_video);

        // The network is set up before loadAndPlayBrandVideo asks it for an ad.
        MoPubNetwork.getInstance().initializeRewardedVideoNetwork(this);
        loadAndPlayBrandVideo(this);
    }

    private void loadAndPlayBrandVideo(final Activity activity) {
        MoPubNetwork.getInstance().loadRewardedVideoAd(activity, new RewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess() {
                videoLoadSuccess = true;
                CounterClient.count(BEACON_BRAND, REWARDED_VIDEO, LOAD, SUCCESS);
                // The load is counted as a success either way, but playback is skipped if the
                // screen is already closing, for example after onPause finished it while loading.
                if (!isFinishing()) {
                    MoPubNetwork.getInstance().playRewardedVideoAd();
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(String error) {
                // After a successful load, a failure is logged only as an error and the screen
                // stays open. Before one, it is logged as a load failure with the error text and
                // the screen closes, since there is nothing to play.
                if (videoLoadSuccess) {
                    videoLoadSuccess = false;
                    CounterClient.count(BEACON_BRAND.value(), REWARDED_VIDEO.value(), ERROR.value(), error);
                } else {
                    CounterClient.count(BEACON_BRAND.value(), REWARDED_VIDEO.value(), LOAD.value(), FAILURE.value(), error);
                    activity.finish();
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                CounterClient.count(BEACON_BRAND, REWARDED_VIDEO, START);
            }

            @Override
            public void onRewardedVideoPlaybackError(String error) {
                CounterClient.count(BEACON_BRAND.value(), REWARDED_VIDEO.value(), ERROR.value(), error);
            }

            @Override
            public void onRewardedVideoClosed() {
                CounterClient.count(BEACON_BRAND, REWARDED_VIDEO, CLOSED);
                activity.finish();
            }

            @Override
            public void onRewardedVideoCompleted() {
                // With no recorded successful load, completion closes the screen without counting
                // completion or requesting the boost.
                if (!videoLoadSuccess) {
                    activity.finish();
                    return;
                }

                CounterClient.count(BEACON_BRAND, REWARDED_VIDEO, COMPLETED);

                // The boost is requested only after completion has been counted, and the screen
                // closes right after the request.
                BrandBoostManager.getInstance().asyncRequestActivateBeaconBrandBoost();
                activity.finish();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stop this activity if it goes to the background
        finish();
    }
}
