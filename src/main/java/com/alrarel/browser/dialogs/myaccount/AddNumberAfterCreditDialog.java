/*
 * Builds a one-button dialog that tells the user about free credit and invites them to add a phone
 * number. Its confirm callback opens the wallet SDK screen for adding a number.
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

public class AddNumberAfterCreditDialog {

    public static BasicOneButtonIconDialog getInstance(final Context ctx, String freeCredit) {
        // freeCredit is inserted as given into the SDK body string as a format argument.
        String body = ctx.getString(R.string.add_your_number_after_credit_body, freeCredit);
        // The dialog reuses the ACCOUNT_COMPLETE tag. Its texts come from the SDK's R and its icon
        // from the app's R.
        BasicDialogInfo basicDialogInfo = new BasicDialogInfo.Builder(
                BasicDialogTag.ACCOUNT_COMPLETE,
                ctx.getString(R.string.add_your_number_after_credit_headline), body)
                .icon(com.alrarel.browser.R.mipmap.app_icon)
                .confirmText(R.string.add_my_number_cta)
                .onConfirmCallback(new Callback<View>() {
                    @Override
                    public void onResult(View v) {
                        Intent addNumber = new Intent(ctx, EWalletAddNumberActivity.class);
                        // ctx may be a non-activity context, and starting an activity from outside
                        // an activity requires the new-task flag.
                        addNumber.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(addNumber);
                    }
                })
                .build();

        return BasicOneButtonIconDialog.newInstance(basicDialogInfo);
    }
}
