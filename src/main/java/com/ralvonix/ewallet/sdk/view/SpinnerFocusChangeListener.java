package com.ralvonix.ewallet.sdk.view;

import android.view.View;

class SpinnerFocusChangeListener implements View.OnFocusChangeListener {

    final KeyValueSpinner spinner;

    SpinnerFocusChangeListener(KeyValueSpinner spinner) {
        this.spinner = spinner;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Open the dropdown once on the first focus change
        spinner.setOnFocusChangeListener(null);

        // hasFocus is not checked, so gaining or losing focus first both open the dropdown.
        spinner.performClick();
    }
}
