/*
 * Item-selection listener for KeyValueSpinner. It records the chosen KeyValuePair on the spinner's
 * selectedPair field and then forwards the event to the spinner's onItemSelectedListener when one
 * is set.
 */
package com.ralvonix.ewallet.sdk.view;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final KeyValueSpinner spinner;

    SpinnerItemSelectedListener(KeyValueSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Object selected = parent.getItemAtPosition(position);
        // Focus is cleared before the type check, so a rejected item still removes focus.
        spinner.clearFocus();
        // A non-KeyValuePair item throws before selectedPair is written, so the previous selection
        // is kept and no forwarding happens.
        if (!(selected instanceof KeyValueSpinner.KeyValuePair)) {
            throw new RuntimeException(
                    "A value has been selected that is not of class KeyValuePair<K>");
        }
        spinner.selectedPair = (KeyValueSpinner.KeyValuePair) selected;
        if (spinner.onItemSelectedListener != null) {
            spinner.onItemSelectedListener.onItemSelected(parent, view, position, id);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing-selected is only forwarded, and selectedPair keeps its last value.
        if (spinner.onItemSelectedListener != null) {
            spinner.onItemSelectedListener.onNothingSelected(parent);
        }
    }
}
