package com.ralvonix.ewallet.sdk.view;

import android.view.View;

/**
 * On the first focus change, removes itself from the spinner and opens the spinner's options.
 */
class SpinnerFocusListener implements View.OnFocusChangeListener {
    final KeyValueSpinner spinner;

    SpinnerFocusListener(KeyValueSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The listener is removed first, so only the first focus change opens the options. This
        // happens whether focus was gained or lost.
        spinner.setOnFocusChangeListener(null);
        spinner.performClick();
    }
}
