/*
 * Rewarded video ad callbacks with empty default bodies, so subclasses override only the events
 * they handle.
 */
package com.alrarel.browser.ads;

public abstract class RewardedVideoListener {
    public void onRewardedVideoLoadSuccess(){}

    public void onRewardedVideoLoadFailure(String error){}

    public void onRewardedVideoStarted(){}

    public void onRewardedVideoPlaybackError(String error){}

    public void onRewardedVideoClosed(){}

    public void onRewardedVideoCompleted(){}
}
