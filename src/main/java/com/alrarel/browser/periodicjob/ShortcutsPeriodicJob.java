/*
 * Periodic job that refreshes shortcuts from the server, and asks to run once immediately as well
 * as on its schedule.
 */
package com.alrarel.browser.periodicjob;

import android.content.Context;

import com.alrarel.browser.managers.ShortcutsManager;

public class ShortcutsPeriodicJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        // Blocks the job thread until the server request returns; 0 is returned whatever the
        // outcome.
        ShortcutsManager.getInstance().blockingRequestShortcutsFromServer();
        return 0;
    }

    @Override
    String getTag() {
        return PeriodicJobType.SHORTCUTS_REFRESH_PERIODIC_JOB.toString();
    }

    // Six hours, in seconds
    @Override
    long getPeriod() {
        return 21600L;
    }

    // Thirty minutes, in seconds
    @Override
    long getFlex() {
        return 1800L;
    }

    @Override
    public boolean shouldRunImmediately() { return true; }
}
