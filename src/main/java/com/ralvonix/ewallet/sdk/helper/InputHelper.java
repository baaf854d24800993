package com.ralvonix.ewallet.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Keyboard handling for the SDK's input fields.
 */
public class InputHelper {

    private static final String TAG = InputHelper.class.getSimpleName();

    /**
     * Sets the adjust part (resize or pan) of the soft input mode of the window that holds the
     * input; the window's keyboard state part is kept.
     */
    public static void setSoftInputMode(EditText input, int adjustMode) {
        Activity activity = findActivity(input.getContext());
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        int mode = window.getAttributes().softInputMode;
        window.setSoftInputMode((mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                | (adjustMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST));
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
