package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.alrarel.browser.managers.TopupManager;

/**
 * The top-up records' refresh under the short name the daily job service uses; the records are
 * the ones {@link TopupManager} keeps for the wallet screens.
 */
public class m {

    public static void periodicallyRefreshTopupRecords(Context context, long earliestUpdatedAt, boolean blocking) {
        TopupManager.periodicallyRefreshTopupRecords(earliestUpdatedAt, blocking);
    }
}
