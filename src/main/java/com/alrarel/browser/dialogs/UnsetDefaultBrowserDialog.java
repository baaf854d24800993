/*
 * Builds the confirmation dialog shown when the user turns off the default-browser setting. It is
 * a two-button dialog whose text and callbacks are set up through a BasicDialogInfo builder. The
 * message depends on the Android version. Confirming sends the user to this app's system settings
 * page, and cancelling hands control back to the preferences screen that supplied the switch.
 * Showing the dialog and each button outcome are counted under the settings default-toggle keys.
 */
package com.alrarel.browser.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.DefaultBrowserHelper;

import org.chromium.base.Callback;
import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.preferences.MainPreferences;

public class UnsetDefaultBrowserDialog extends BaseAlrarelDialogFragment {

    public final static String TAG =  UnsetDefaultBrowserDialog.class.getSimpleName();

    /**
     * defaultBrowserSwitch may be null, in which case the cancel path only records its count. The
     * application context supplies the resources, so no activity is needed to build the dialog.
     */
    public static BasicTwoButtonDialog buildUnsetDefaultBrowserDialog(final MainPreferences defaultBrowserSwitch) {
        Context context = ContextUtils.getApplicationContext();
        Resources resources = context.getResources();

        String message;
        // Android N and later get their own message text, chosen once when the dialog is built
        // rather than each time it is shown.
        if (DefaultBrowserHelper.atOrAboveAndroidN()) {
            message = resources.getString(R.string.clear_default_browser_message_n);
        } else {
            message = resources.getString(R.string.clear_default_browser_message_v2);
        }

        String title = resources.getString(R.string.clear_default_browser);
        BasicDialogInfo alternateMappingsDialogInfo = new BasicDialogInfo.Builder(BasicDialogTag.UNSET_DEFAULT_BROWSER,
                title, message)
                .icon(R.drawable.ic_appicon_96)
                .confirmText(R.string.next)
                .cancelText(R.string.cancel)
                .onConfirmCallback(new Callback<View>() {
                    @Override public void onResult(View view) {
                        // Opens the settings page for this app's own package, with the package
                        // name taken from the application context, so the user can clear the
                        // default there. view.getContext() is the context that launches the
                        // settings screen.
                        DefaultBrowserHelper.sendToApplicationSettings(
                                view.getContext(),
                                ContextUtils.getApplicationContext()
                                        .getPackageName());
                        CounterClient.count(TrackingStrings.SETTINGS,
                                            TrackingStrings.DEFAULT_TOGGLE,
                                            TrackingStrings.UNSET_DIALOG,
                                            TrackingStrings.NEXT);
                    }
                }).onCancelCallback(new Callback<View>() {
                    @Override public void onResult(View view) {
                        if (defaultBrowserSwitch != null) {
                            // Lets the preferences screen update its default-browser switch after
                            // the user backs out of unsetting it.
                            defaultBrowserSwitch.setDefaultBrowserSwitch();
                        }
                        CounterClient.count(TrackingStrings.SETTINGS,
                                            TrackingStrings.DEFAULT_TOGGLE,
                                            TrackingStrings.UNSET_DIALOG,
                                            TrackingStrings.CANCEL);
                    }
                })
                .onCreateCallback(new Callback<BasicDialog>() {
                    @Override public void onResult(BasicDialog dialog) {
                        CounterClient.count(TrackingStrings.SETTINGS,
                                            TrackingStrings.DEFAULT_TOGGLE,
                                            TrackingStrings.UNSET_DIALOG_SHOWN);
                        // Touching outside does not close the dialog, so the user leaves it
                        // through a button, and each button records its own count.
                        dialog.getDialog()
                                .setCanceledOnTouchOutside(false);
                    }
                })
                .build();
        return BasicTwoButtonDialog.newInstance(alternateMappingsDialogInfo);
    }
}
