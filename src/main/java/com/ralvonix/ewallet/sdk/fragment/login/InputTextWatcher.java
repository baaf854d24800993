package com.ralvonix.ewallet.sdk.fragment.login;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Validates the step's input after each change of a watched field.
 */
final class InputTextWatcher implements TextWatcher {

    final BaseLoginStep step;

    InputTextWatcher(BaseLoginStep step) {
        this.step = step;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        step.validateInput();
    }
}
