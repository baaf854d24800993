/*
 * Callback contract for view availability, hiding, clicks, tracking start and stop, and browser
 * opening.
 */
package com.cyratra.android.listener;

public interface ViewEventListener {
    void onViewAvailable();

    void onViewHidden();

    void onViewClicked();

    void onTrackingStart();

    void onTrackingStop();

    void onTrackingStartFor(String className);

    void onBrowserOpened();
}
