/*
 * Handles the failed panel's retry button: each tap re-runs the fragment's loadOperators.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final OperatorSelectFragment fragment;

    RetryClickListener(OperatorSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.loadOperators();
    }

}
