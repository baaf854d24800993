/*
 * Contract for dialogs that keep a shown flag, show themselves under a tag and close.
 */
package com.alrarel.browser.dialogs;

import android.app.Activity;

public interface ZenDialog {

    boolean isShown();
    void setShown(boolean isShown);
    void showDialog(Activity activity, String tag);
    void dismissAllowingStateLoss();

    String getDialogTag();

}
