/*
 * Runs the owning step's validation again on every spinner change, including when nothing is
 * selected, so the next button matches the current selection.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final BaseLoginStep owner;

    SpinnerSelectionListener(BaseLoginStep owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        owner.validateInput();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        owner.validateInput();
    }
}
