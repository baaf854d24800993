/*
 * Text field that, from every constructor, installs a focus listener which recolours its
 * background tint when focus changes.
 */
package com.ralvonix.ewallet.sdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class LoginEditText extends AppCompatEditText {

    public LoginEditText(Context context) {
        super(context);
        initFocusListener();
    }

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocusListener();
    }

    public LoginEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFocusListener();
    }

    /**
     * Called from all three constructors so fields inflated from XML and fields created in code
     * behave the same. A later setOnFocusChangeListener call replaces this listener.
     */
    private void initFocusListener() {
        this.setOnFocusChangeListener(new LoginEditTextFocusListener(LoginEditText.this));
    }
}
