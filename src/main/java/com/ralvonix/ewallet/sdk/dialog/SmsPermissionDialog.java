/*
 * Two-button dialog that asks for SMS receive permission and is built through newInstance from a
 * logo and string resources. The continue button requests RECEIVE_SMS and dismisses the dialog.
 * The not-now button tells the hosting login activity to continue to its next step and then
 * dismisses.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.login.EWalletPhoneLoginActivity;
import com.ralvonix.ewallet.sdk.constant.UiEvent;

public class SmsPermissionDialog extends TwoButtonDialog {
    /**
     * Every instance shares this tag, so DialogManager lets only one be shown at a time.
     */
    private static final String TAG = SmsPermissionDialog.class.getSimpleName();

    public static TwoButtonDialog newInstance(Context context) {
        Bundle args = TwoButtonDialog.createArguments(R.drawable.sms_logo,
                context.getString(R.string.fast_verification), context.getString(R.string.sms_perm_body),
                context.getString(R.string.not_now), context.getString(R.string.continue_text));

        SmsPermissionDialog dialog = new SmsPermissionDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void onPositiveClick() {
        // Requested through the activity, so the result is delivered to the activity's
        // onRequestPermissionsResult, not to this fragment.
        String[] perms = {android.Manifest.permission.RECEIVE_SMS};
        // 10 is the permission request code
        ActivityCompat.requestPermissions(getActivity(), perms, 10);

        dismiss();
    }

    @Override
    protected void onNegativeClick() {
        ((EWalletPhoneLoginActivity)this.getActivity()).continueToNextStep();
        dismiss();
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    @Override
    protected UiEvent getEventType() {
        return UiEvent.SMS_PERMISSION;
    }
}
