/*
 * Thumbnail view that turns Android view events into reports on its TBRecommendationItem.
 * Attaching reports the item available and, when the view is shown, starts a ViewVisibilityTracker
 * whose checks call reportVisibleAndStop. Once at least half the view is on screen, the item is
 * told and the tracker is dropped. Taps go through the internal listener, which ignores touches
 * released near the top or bottom edge and passes the rest to the item.
 */
package com.cyratra.android.api;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyratra.android.util.Logger;
import com.cyratra.android.util.VisibilityTracker;

/**
 * Thumbnail image of a recommendation.
 * Click handling is done internally and forwarded to the recommendation item.
 */
public class TBImageView extends ImageView {

    private static final String TAG = TBImageView.class.getSimpleName();

    private int type;

    private TBRecommendationItem recommendationItem;

    /**
     * Set to null after the first successful visibility report, which turns later start and stop
     * calls into no-ops, so this view reports visible at most once.
     */
    private ViewVisibilityTracker visibilityTracker;

    private float lastTouchY;

    TBImageView(Context context) {
        super(context);

        //Override setOnClickListener to prevent standard behaviour.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTap();
            }
        });

        visibilityTracker = new ViewVisibilityTracker(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        throw new UnsupportedOperationException("To set custom onClick handling use TaboolaSDK.setOnClickListener()");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setRecommendationItem must have run before the view is attached, because the item is
        // dereferenced here.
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
        // This also fires when an ancestor's visibility changes, and isShown checks the whole
        // parent chain. Starting again resets the tracker's polling and scroll listener rather
        // than adding a second set.
        if (isShown()) {
            startVisibilityCheck();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisibilityCheck();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The Y is stored before super.onTouchEvent, whose release handling leads on to the
            // click listener, so handleTap reads the Y of this same touch.
            lastTouchY = event.getY();
        }
        return super.onTouchEvent(event);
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

    private void handleTap() {
        // Clicks at the very top or bottom edge of the view are ignored.
        // The border is 22 px, or 5.5% of the view height if that is smaller.
        int requiredDistanceFromBorderPx = 22;
        int viewHeight = getHeight();
        int borderThresholdPx = (int) (viewHeight * 0.055);
        // For a 200 px tall view, 5.5% is 11, so taps count only for Y between 11 and 189. For a
        // 1000 px view, 5.5% is 55, so the 22 px border stays.
        if (requiredDistanceFromBorderPx > borderThresholdPx) {
            requiredDistanceFromBorderPx = borderThresholdPx;
        }
        if (lastTouchY > requiredDistanceFromBorderPx && lastTouchY < viewHeight - requiredDistanceFromBorderPx) {
            recommendationItem.onViewClick(getContext());
        } else {
            Logger.logDebug(TAG, "onClick: click ignored, because click was performed at the very edge of the view");
        }
    }

    private boolean isVisibleEnough() {
        return VisibilityTracker.getVisibilityPercentage(this) >= 50;
    }


    void setRecommendationItem(TBRecommendationItem recommendationItem) {
        this.recommendationItem = recommendationItem;
    }

    void setType(int type) {
        this.type = type;
    }

}
