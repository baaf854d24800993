/*
 * Factory for the CHUNKY_DIALOG prompt: it fills a BasicDialogInfo with the title, description and
 * app icon from resources and returns a plain one-button dialog built from it.
 */
package com.alrarel.browser.dialogs;

import android.content.Context;

import com.alrarel.browser.R;

public class ChunkyDialog extends BasicOneButtonIconDialog {
    public static BasicOneButtonIconDialog getInstance(Context context) {
        BasicDialogInfo info = new BasicDialogInfo.Builder(
                BasicDialogTag.CHUNKY_DIALOG,
                context.getString(R.string.chunky_dialog_title),
                context.getString(R.string.chunky_dialog_desc))
                .icon(R.mipmap.app_icon)
                .cancelText(R.string.continue_cta)
                .build();

        return BasicOneButtonIconDialog.newInstance(info);
    }
}
