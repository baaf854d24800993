/*
 * Forwards every circle spinner selection change, including a cleared selection, to the operator
 * fragment so it re-checks whether the step's input is complete.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.view.View;
import android.widget.AdapterView;

class CircleSelectedListener implements AdapterView.OnItemSelectedListener {

    final OperatorSelectFragment fragment;

    CircleSelectedListener(OperatorSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        fragment.validateInput();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        fragment.validateInput();
    }

}
