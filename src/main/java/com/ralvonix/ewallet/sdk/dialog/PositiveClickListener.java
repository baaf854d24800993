/*
 * Holds the dialog it serves and logs the analytics event before onPositiveClick runs. The event
 * is therefore recorded, with a live context, even when the handler dismisses the dialog.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.view.View;

import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.helper.AnalyticsLogger;

/**
 * Logs the affirmative click and forwards it to the dialog.
 */
class PositiveClickListener implements View.OnClickListener {
    final TwoButtonDialog dialog;

    PositiveClickListener(TwoButtonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logEvent(dialog.getContext(), UiEvent.EWALLET, dialog.getEventType(), UiEvent.AFFIRMATIVE_CLICK);
        dialog.onPositiveClick();
    }
}
