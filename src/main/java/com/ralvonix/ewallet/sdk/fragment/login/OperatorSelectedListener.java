/*
 * Reacts to operator choices. It first rebuilds the circle spinner, because the circle's enabled
 * state depends on the operator. When a real operator row is picked and the circle is enabled, it
 * opens the circle dropdown at once. It then re-validates the step.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.view.View;
import android.widget.AdapterView;

class OperatorSelectedListener implements AdapterView.OnItemSelectedListener {

    final OperatorSelectFragment fragment;

    OperatorSelectedListener(OperatorSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        fragment.setupCircleSpinner();

        // Straight open circle selector if row selected
        if(position != 0 && fragment.circleSpinner.isEnabled()) {
            fragment.circleSpinner.performClick();
        }

        fragment.validateInput();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Only rebuilds the circle spinner here, without re-validating.
        fragment.setupCircleSpinner();
    }

}
