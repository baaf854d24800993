package com.ralvonix.ewallet.sdk.fragment.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listener that notifies the login step when the enter key or the "done"
 * action is used on the edit text.
 */
class EditorActionHandler implements TextView.OnEditorActionListener {
    final BaseLoginStep owner;

    EditorActionHandler(BaseLoginStep owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Either the enter key (when a key event is present) or the done action notifies
        // the step. Returning true consumes the action.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_DONE) {
            owner.notifyListener();
            handled = true;
        }
        return handled;
    }
}
