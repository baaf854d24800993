package com.cyratra.android.api;

/**
 * Enclosing class containing nested {@link PlacementListener} interface
 */
public class PlacementCallbacks {
    /**
     * Callbacks that notify placement life cycle events
     */
    public interface PlacementListener {
        /**
         * Called when a placement becomes available
         */
        void onPlacementAvailable();

        /**
         * Called when a placement becomes visible
         */
        void onPlacementVisible();
    }
}
