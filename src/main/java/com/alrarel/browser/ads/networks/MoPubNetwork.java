/*
 * Wraps the MoPub SDK behind a lazily created singleton: activities forward resume and pause, call
 * initializeRewardedVideoNetwork before loading, then loadRewardedVideoAd installs a listener
 * adapter and starts a load, and playRewardedVideoAd shows the video for the same ad unit id from
 * RewardedVideoManager. The static generateMopubKeywordsBlocking separately builds a
 * comma-separated keyword string from fixed tokens and the segments held by
 * AdConfigurationManager.
 */
package com.alrarel.browser.ads.networks;

import android.app.Activity;

import com.alrarel.browser.ads.RewardedVideoListener;
import com.alrarel.browser.helpers.MacroHelper;
import com.alrarel.browser.managers.RewardedVideoManager;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.StringUtils;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoPubNetwork {
    /**
     * Volatile so a thread that reads a non-null reference outside the lock also sees the fully
     * built object.
     */
    private static volatile MoPubNetwork instance = null;
    @SuppressWarnings("unused")
    private static final String TAG = MoPubNetwork.class.getSimpleName();

    // Private constructor
    private MoPubNetwork() {}

    public static MoPubNetwork getInstance() {
        Optional<MoPubNetwork> instance = MoPubNetwork.getInstance(true);
        return instance.get();
    }

    /*
     * Initializes and/or retrieves the MoPubNetwork instance
     */
    public static Optional<MoPubNetwork> getInstance(boolean createIfNotInited) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed it from each building one. With
        // createIfNotInited false nothing is built, so the result may wrap null.
        if (MoPubNetwork.instance == null && createIfNotInited) {
            synchronized (MoPubNetwork.class) {
                if (MoPubNetwork.instance == null) {
                    MoPubNetwork.instance = new MoPubNetwork();
                }
            }
        }

        return Optional.ofNullable(instance);
    }

    public static String generateMopubKeywordsBlocking() {
        return generateMopubKeywordsBlocking("");
    }

    /**
     * Every call adds seven fixed name:token pairs, then each segment string only when it is not
     * blank, all joined with commas. For example, segments {age: 25-34} make the text end in
     * ",age:25-34" before it goes to populateStaticMacros.
     */
    public static String generateMopubKeywordsBlocking(String blendedContentIndex) {
        List<String> keywords = new LinkedList<>();

        keywords.add(String.format("gaid:{jn-gaid}"));
        keywords.add(String.format("device_id:{jn-deviceid}"));
        keywords.add(String.format("uid:{jn-uid}"));
        keywords.add(String.format("instance_id:{jn-instanceid}"));
        keywords.add(String.format("hardware_id:{jn-deviceid}"));
        keywords.add(String.format("app_version:{jn-appversion}"));
        keywords.add(String.format("iab_category:{jn-iabcategory}"));

        String behavioralSegmentsString = generateKeywords(AdConfigurationManager.getBehavioralSegments());
        if(!StringUtils.isBlank(behavioralSegmentsString)) {
            keywords.add(behavioralSegmentsString);
        }

        String declaredKeywordsString = generateKeywords(AdConfigurationManager.getDeclaredSegments());
        if(!StringUtils.isBlank(declaredKeywordsString)) {
            keywords.add(declaredKeywordsString);
        }

        String s = StringUtils.join(keywords, ",");
        // Current time in milliseconds as text, so calls a millisecond apart pass different
        // cache-buster values.
        String cacheBuster = Long.toString(new Date().getTime());
        return MacroHelper.populateStaticMacros(s, blendedContentIndex, cacheBuster);
    }

    /**
     * Turns each entry with a non-blank value into key:value and joins them with commas, so {a: x,
     * b: ""} gives "a:x". The order follows HashMap iteration, which is unspecified.
     */
    private static String generateKeywords(HashMap<String, String> segments) {
        Iterator it = segments.entrySet().iterator();
        List<String> segmentLines = new LinkedList<>();
        String segmentsLine;
        while(it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String key = (String)pair.getKey();
            String value = (String)pair.getValue();
            if (!StringUtils.isBlank(value)) {  // Don't add empty segments
                segmentsLine = String.format("%s:%s", key, value);
                segmentLines.add(segmentsLine);
            }
            // Removes every entry, blank or not, from the map passed in, so that map is empty when
            // the method returns.
            it.remove();
        }
        segmentsLine = StringUtils.join(segmentLines, ",");

        return segmentsLine;
    }


    public void resume(Activity activity) {
        MoPub.onResume(activity);
    }

    public void pause(Activity activity) {
        MoPub.onPause(activity);
    }

    /**
     * Starts the MoPub SDK for the rewarded video ad unit, once per process.
     */
    public void initializeRewardedVideoNetwork(Activity activity) {
        if (!MoPub.isSdkInitialized()) {
            MoPub.initializeSdk(activity, new SdkConfiguration.Builder(RewardedVideoManager.getVideoAdUnitId()).build(), null);
        }
    }

    /**
     * Loads a rewarded video; the listener hears the load and, after playRewardedVideoAd, the
     * playback. A later load replaces the listener.
     */
    public void loadRewardedVideoAd(Activity activity, final RewardedVideoListener listener) {
        // The listener is set before loadRewardedVideo is called so the load-result callbacks
        // already find this adapter in place.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                listener.onRewardedVideoLoadSuccess();
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                // Error codes are passed on in string form; String.valueOf turns a null code into
                // the text "null" instead of throwing.
                listener.onRewardedVideoLoadFailure(String.valueOf(errorCode));
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                listener.onRewardedVideoStarted();
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                listener.onRewardedVideoPlaybackError(String.valueOf(errorCode));
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                listener.onRewardedVideoClosed();
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                // The reward and the ad unit ids are dropped; the listener only learns that the
                // video completed.
                listener.onRewardedVideoCompleted();
            }
        });
        MoPubRewardedVideos.loadRewardedVideo(RewardedVideoManager.getVideoAdUnitId());
    }

    public void playRewardedVideoAd() {
        MoPubRewardedVideos.showRewardedVideo(RewardedVideoManager.getVideoAdUnitId());
    }
}
