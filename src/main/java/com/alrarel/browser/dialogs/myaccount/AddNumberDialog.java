/*
 * Builds the one-button prompt to add a phone number to the account, using the wallet SDK's texts
 * and the app icon. Confirming opens the SDK screen for adding a number.
 */
package com.alrarel.browser.dialogs.myaccount;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.account.EWalletAddNumberActivity;
import com.alrarel.browser.dialogs.BasicDialogInfo;
import com.alrarel.browser.dialogs.BasicDialogTag;
import com.alrarel.browser.dialogs.BasicOneButtonIconDialog;

import org.chromium.base.Callback;

public class AddNumberDialog {

    public static BasicOneButtonIconDialog getInstance(final Context ctx) {
        // The dialog shares the ACCOUNT_COMPLETE tag with the account-complete dialog. Its
        // headline and body come from the SDK's resources, and its icon and done text come from
        // the app's own R.
        BasicDialogInfo basicDialogInfo = new BasicDialogInfo.Builder(
                BasicDialogTag.ACCOUNT_COMPLETE,
                ctx.getString(R.string.add_your_number_headline),
                ctx.getString(R.string.default_add_your_number_body))
                .confirmText(com.alrarel.browser.R.string.done)
                .icon(com.alrarel.browser.R.mipmap.app_icon)
                .confirmText(R.string.add_my_number_cta)
                .onConfirmCallback(new Callback<View>() {
                    @Override
                    public void onResult(View v) {
                        Intent addNumber = new Intent(ctx, EWalletAddNumberActivity.class);
                        // The captured ctx need not be an activity, so the launch asks for a new
                        // task.
                        addNumber.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(addNumber);
                    }
                })
                .build();

        return BasicOneButtonIconDialog.newInstance(basicDialogInfo);
    }
}
