/*
 * Shows a toast from any thread. show drops a null context or blank message and queues a
 * ToastMessage on the UI thread through ThreadManager. run then checks again that the weakly held
 * context still exists before showing the toast.
 */
package com.alrarel.browser.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alrarel.browser.managers.ThreadManager;

import java.lang.ref.WeakReference;

public class ToastMessage implements Runnable {
    /**
     * 0 is the value of Toast.LENGTH_SHORT.
     */
    private int toastLength = 0;
    private CharSequence message;
    private WeakReference<Context> contextReference;

    private ToastMessage(Context context, CharSequence message, int toastLength) {
        this.contextReference = new WeakReference<Context>(context);
        this.message = message;
        this.toastLength = toastLength;
    }

    @Override
    public void run() {
        Context context = contextReference.get();

        // The context may have been collected between queueing and running; in that case nothing
        // is shown.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, toastLength).show();
        }
    }

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence message, int toastLength) {
        if (context != null && !StringUtils.isBlank(message)) {
            ThreadManager.runOnUiThread(new ToastMessage(context, message, toastLength));
        }
    }
}
