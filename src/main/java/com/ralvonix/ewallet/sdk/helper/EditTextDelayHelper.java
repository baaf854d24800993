/*
 * Posts an EditTextDelayTask after 100 ms on a Handler for the calling thread's Looper; the weak
 * reference lets the EditText be collected meanwhile.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.os.Handler;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class EditTextDelayHelper {

	public static void postDelayed2(EditText editText, int chars) {
		WeakReference<EditText> editTextWeakReference = new WeakReference<>(editText);

		new Handler().postDelayed(new EditTextDelayTask(editTextWeakReference, chars), 100);
	}
}
