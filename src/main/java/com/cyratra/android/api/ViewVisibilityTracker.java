/*
 * Drives repeated visibility checks for one TBImageView or TBTextView on the handler from
 * RecommendationManager. start() polls every 400 ms for about 5 seconds and also re-checks 300 ms
 * after scrolling. Each check calls the view's reportVisibleAndStop, which calls stop() once the
 * view is visible enough. stop() removes the scroll listener and any pending callbacks.
 */
package com.cyratra.android.api;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Polls and checks the view visibility status
 */

class ViewVisibilityTracker {

    private static final String TAG = ViewVisibilityTracker.class.getSimpleName();

    private View observedView;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private Runnable scrollCheckRunnable;
    private Runnable pollRunnable;
    private Handler handler;
    private long startTime;
    /**
     * Set by the first handled scroll and never cleared. After any scroll the poll loop stops
     * reposting, and scroll events drive the checks.
     */
    private boolean stopped = false;
    private long lastScrollTime = 0;

    ViewVisibilityTracker(View observedView) {
        this.observedView = observedView;
        handler = RecommendationManager.getInstance().getMainHandler();
    }

    void start() {
        startPolling();
        registerScrollListener();
    }

    void stop() {
        unregisterScrollListener();
        stopPolling();
    }

    private void startPolling() {
        stopPolling();

        startTime = System.currentTimeMillis() ;
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Poll for at most 5 seconds
                boolean running = (startTime + 5000L > System.currentTimeMillis());
                // Reposting before the check lets a stop() triggered by that check remove the run
                // just posted. Runs land near 400, 800 and so on up to 5200 ms, about 13 checks,
                // and the last one is not reposted.
                if (!stopped && running && handler != null) {
                    handler.postDelayed(pollRunnable, 400);
                }
                checkViewVisibility(observedView);
            }
        };

        handler.postDelayed(pollRunnable, 400);
    }


    private void stopPolling(){
        handler.removeCallbacks(pollRunnable);
    }

    private void registerScrollListener() {
        unregisterScrollListener();
        scrollCheckRunnable = new Runnable() {
            @Override
            public void run() {
                checkViewVisibility(observedView);
            }
        };
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                long now = System.currentTimeMillis();
                // Scroll events at 0, 50 and 150 ms are handled at 0 and 150, and the single
                // pending check runs near 450 ms.
                if (lastScrollTime + 100 < now) {
                    stopped = true;
                    lastScrollTime = now;
                    handler.removeCallbacks(scrollCheckRunnable);
                    handler.postDelayed(scrollCheckRunnable, 300);
                }
            }
        };
        observedView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    private void unregisterScrollListener() {
        observedView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        handler.removeCallbacks(scrollCheckRunnable);
    }

    private void checkViewVisibility(View view) {
        if (observedView != null) {
            if (view instanceof TBImageView) {
                ((TBImageView) observedView).reportVisibleAndStop();
            } else if (view instanceof TBTextView) {
                ((TBTextView) observedView).reportVisibleAndStop();
            }
        }
    }
}
