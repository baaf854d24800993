package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

/**
 * Stores the host app's string resource ids that the SDK shows for branding and for account
 * completion.
 */
public class StringIdsHelper {

    private static final String TAG = StringIdsHelper.class.getSimpleName();

    public static void setAccountComplete(Context context, int authenticatedMessageId, int unauthenticatedMessageId) {
        PrefsUtil.putInt(context, "com.ralvonix.ewallet.sdk.ACCOUNT_COMPLETE_AUTHENTICATED_ID", authenticatedMessageId);
        PrefsUtil.putInt(context, "com.ralvonix.ewallet.sdk.ACCOUNT_COMPLETE_UNAUTHENTICATED_ID", unauthenticatedMessageId);
    }

    public static void setBranding(Context context, int titleId, int subtitleId, int supportUrlId) {
        PrefsUtil.putInt(context, "com.ralvonix.ewallet.sdk.BRANDING_TITLE_ID", titleId);
        PrefsUtil.putInt(context, "com.ralvonix.ewallet.sdk.BRANDING_SUBTITLE_ID", subtitleId);
        PrefsUtil.putInt(context, "com.ralvonix.ewallet.sdk.BRANDING_SUPPORT_URL_ID", supportUrlId);
    }
}
