/*
 * Focus listener that switches the background tint of the view it is attached to between two
 * colours. The tint is accent purple while the view has focus and green once focus is lost.
 */
package com.ralvonix.ewallet.sdk.view;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.ralvonix.ewallet.sdk.R;

class LoginEditTextFocusListener implements View.OnFocusChangeListener {
    final LoginEditText text;

    LoginEditTextFocusListener(LoginEditText text) {
        this.text = text;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // ColorStateList.valueOf gives one colour for every state. The colour is resolved from
            // the view's own context on each change.
            ViewCompat.setBackgroundTintList(
                    v,
                    ColorStateList.valueOf(ContextCompat.getColor(v.getContext(),
                            R.color.mb_green)
                    )
            );

        } else {
            ViewCompat.setBackgroundTintList(
                    v,
                    ColorStateList.valueOf(ContextCompat.getColor(v.getContext(),
                            R.color.mb_accent_purple)
                    )
            );
        }
    }
}
