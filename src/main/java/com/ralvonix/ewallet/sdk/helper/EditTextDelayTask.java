package com.ralvonix.ewallet.sdk.helper;

import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Moves the cursor of a still-existing EditText to the given position, as far as its text
 * allows.
 */
final class EditTextDelayTask implements Runnable {

    final WeakReference<EditText> editTextReference;
    final int chars;

    EditTextDelayTask(WeakReference<EditText> editTextReference, int chars) {
        this.editTextReference = editTextReference;
        this.chars = chars;
    }

    @Override
    public void run() {
        EditText editText = editTextReference.get();
        if (editText != null) {
            editText.setSelection(Math.min(chars, editText.getText().length()));
        }
    }
}
