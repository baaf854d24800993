/*
 * Text view for a recommendation's title or branding, wired like TBImageView. Attaching reports
 * the item available, being shown starts a ViewVisibilityTracker, and the item is told once when
 * the view is at least 99% on screen. Clicks go straight to the item's onViewClick with no edge
 * filtering. The public setOnClickListener is blocked so that this route cannot be replaced.
 */
package com.cyratra.android.api;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyratra.android.util.Logger;
import com.cyratra.android.util.VisibilityTracker;

/**
 * Represents text part of a recommendation (either title or branding)
 */
public class TBTextView extends TextView {

    private static final String TAG = TBTextView.class.getSimpleName();

    private int type;
    private TBRecommendationItem recommendationItem;
    /**
     * Set to null after the first successful report, so later starts and stops do nothing.
     */
    private ViewVisibilityTracker visibilityTracker;

    TBTextView(Context context) {
        super(context);

        //Override setOnClickListener to prevent standard behaviour.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setRecommendationItem must have run before a click or an attach reaches this
                // view.
                recommendationItem.onViewClick(getContext());
            }
        });

        visibilityTracker = new ViewVisibilityTracker(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        throw new UnsupportedOperationException("To set custom onClick handling use TaboolaRestSDK.setOnClickListener()");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recommendationItem.onViewAvailable();
        Logger.logDebug(TAG, "onAttachedToWindow: isShown() " + isShown());
        if (isShown()) {
            startVisibilityCheck();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.logDebug(TAG, "onVisibilityChanged: isShown() " + isShown());
        // This fires for ancestor changes too, and restarting resets the tracker's 5 second poll
        // window.
        if (isShown()) {
            startVisibilityCheck();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisibilityCheck();
    }

    void startVisibilityCheck() {
        if (visibilityTracker != null) {
            visibilityTracker.start();
        }
    }

    void stopVisibilityCheck() {
        if (visibilityTracker != null) {
            visibilityTracker.stop();
        }
    }

    void reportVisibleAndStop() {
        if (isVisibleEnough()) {
            recommendationItem.onViewVisible(type);
            stopVisibilityCheck();
            visibilityTracker = null;
        }
    }

    private boolean isVisibleEnough() {
        // Text must be almost fully visible, unlike the 50% the thumbnail needs.
        return VisibilityTracker.getVisibilityPercentage(this) >= 99;
    }

    void setRecommendationItem(TBRecommendationItem recommendationItem) {
        this.recommendationItem = recommendationItem;
    }

    void setType(int type) {
        this.type = type;
    }

}
