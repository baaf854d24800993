/*
 * Builds the one-button dialog telling the user that recharging is locked, using the wallet SDK's
 * texts and the app icon.
 */
package com.alrarel.browser.dialogs.myaccount;

import android.content.Context;

import com.ralvonix.ewallet.sdk.R;
import com.alrarel.browser.dialogs.BasicDialogInfo;
import com.alrarel.browser.dialogs.BasicDialogTag;
import com.alrarel.browser.dialogs.BasicOneButtonIconDialog;

public class RechargeLockedDialog {

    public static BasicOneButtonIconDialog getInstance(Context ctx) {
        // Uses its own RECHARGE_LOCKED tag. The headline and body come from the SDK's R, and the
        // icon and done text come from the app's R.
        BasicDialogInfo basicDialogInfo = new BasicDialogInfo.Builder(
                BasicDialogTag.RECHARGE_LOCKED,
                ctx.getString(R.string.recharge_locked_headline),
                ctx.getString(R.string.default_recharge_locked_body))
                .confirmText(com.alrarel.browser.R.string.done)
                .icon(com.alrarel.browser.R.mipmap.app_icon)
                .confirmText(R.string.got_it)
                .build();
        return BasicOneButtonIconDialog.newInstance(basicDialogInfo);
    }
}
