/*
 * Builds the one-button "account complete" dialog with the wallet SDK's headline and body text and
 * the app icon.
 */
package com.alrarel.browser.dialogs.myaccount;

import android.content.Context;

import com.ralvonix.ewallet.sdk.R;
import com.alrarel.browser.dialogs.BasicDialogInfo;
import com.alrarel.browser.dialogs.BasicDialogTag;
import com.alrarel.browser.dialogs.BasicOneButtonIconDialog;

public class AccountCompleteDialog {

    public static BasicOneButtonIconDialog getInstance(Context ctx) {
        // Two R classes are in use here. The imported R belongs to the wallet SDK, while the icon
        // and the done text are named through the app's fully qualified R.
        BasicDialogInfo basicDialogInfo = new BasicDialogInfo.Builder(
                BasicDialogTag.ACCOUNT_COMPLETE,
                ctx.getString(R.string.default_account_complete_headline),
                ctx.getString(R.string.default_account_complete_body))
                .confirmText(com.alrarel.browser.R.string.done)
                .icon(com.alrarel.browser.R.mipmap.app_icon)
                .confirmText(R.string.got_it)
                .build();
        return BasicOneButtonIconDialog.newInstance(basicDialogInfo);
    }
}
