/*
 * Builds the SMS-permission prompt for the login screen and the actions behind its buttons.
 * Confirming logs an affirmative tracking event and requests RECEIVE_SMS; declining logs a
 * negative event and continues the login without it. Dismissing the dialog makes the login screen
 * re-validate its input.
 */
package com.alrarel.browser.dialogs;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.browser.R;
import com.alrarel.browser.activities.login.LoginActivity;
import com.alrarel.browser.counter.TrackingStrings;

import org.chromium.base.ContextUtils;

public class SMSPermissionDialog extends BasicTwoButtonDialog {

    /**
     * The activity's permission-result handler must match this code to recognise the answer to the
     * RECEIVE_SMS request.
     */
    public static final int SMS_PERM_REQUEST_CODE = 0x0a;
    private static final String TAG = SMSPermissionDialog.class.getSimpleName();

    /**
     * parentActivity must be a LoginActivity: the cancel and dismiss callbacks cast it and would
     * throw ClassCastException otherwise. Title and body are resolved to strings here, while the
     * icon and button labels are passed as resource ids.
     */
    public static BasicTwoButtonDialog getInstance(Activity parentActivity) {

        int icon = R.drawable.mb_sms_logo;
        String title = parentActivity.getString(R.string.fast_verification);
        String body = parentActivity.getString(R.string.sms_perm_body);
        int cancelText = R.string.not_now;
        int okText = R.string.continue_text;

        return BasicTwoButtonDialog.newInstance(
                new BasicDialogInfo
                        .Builder(BasicDialogTag.SMS_PERMISSIONS, title, body)
                        .icon(icon)
                        .confirmText(okText)
                        .cancelText(cancelText)
                        .onConfirmCallback(v -> {
                            WalletSDK.Counter.count(ContextUtils.getApplicationContext(),
                                    TrackingStrings.EWALLET.value(), TrackingStrings.SMS_PERMISSION.value(),
                                    TrackingStrings.AFFIRMATIVE_CLICK.value());
                            positiveAction(parentActivity);
                        })
                        .onCancelCallback(v -> {
                            WalletSDK.Counter.count(ContextUtils.getApplicationContext(),
                                    TrackingStrings.EWALLET.value(), TrackingStrings.SMS_PERMISSION.value(),
                                    TrackingStrings.NEGATIVE_CLICK.value());
                            negativeAction(parentActivity);
                        })
                        .onDismissCallback(dialog -> {
                            ((LoginActivity) parentActivity).validateInput();
                        })
                        .build());
    }

    /**
     * Only starts the asynchronous request; the user's answer comes back through the activity, not
     * through this method.
     */
    public static void positiveAction(Activity parentActivity) {
        ActivityCompat.requestPermissions(parentActivity, new String[] { Manifest.permission.RECEIVE_SMS }, SMS_PERM_REQUEST_CODE);
    }

    /**
     * Continues the login by calling the activity's next-click handler directly, without any SMS
     * permission.
     */
    public static void negativeAction(Activity parentActivity) {
        ((LoginActivity) parentActivity).superNextClicked();
    }
}
