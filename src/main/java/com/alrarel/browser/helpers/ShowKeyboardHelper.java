/*
 * Focuses an EditText and asks the input method manager to show the soft keyboard, 100 ms later,
 * through a Handler. The field is held by a weak reference, so the pending task does not keep it
 * alive. If the field has been collected by then, nothing happens.
 */
package com.alrarel.browser.helpers;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class ShowKeyboardHelper {
  public static final int ESTIMATED_KEYBOARD_HEIGHT = 300;
  public static void showSoftKeyboard(EditText editText, int softInputMode) {
    final WeakReference<EditText> editTextWeakReference = new WeakReference<EditText>(editText);
    // Binds to the calling thread's Looper, so this must be called on a thread that has one.
    Handler handler =new Handler();

    Runnable runnable = () -> {
      EditText editTextReference = editTextWeakReference.get();

      if(editTextReference != null) {
        editTextReference.requestFocus();

        Context context = editTextReference.getContext();
        if(context != null) {
          InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
          // softInputMode is passed through as the flags argument of showSoftInput.
          inputMethodManager.showSoftInput(editTextReference, softInputMode);
        }
      }
    };

    handler.postDelayed(runnable, 100);
  }
}
