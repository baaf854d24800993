/*
 * Lists the wallet sections a caller can target; @Keep stops code shrinking from removing or
 * renaming them.
 */
package com.ralvonix.ewallet.sdk.constant;

import android.support.annotation.Keep;

@Keep
public enum WalletTarget {

    RECHARGE, ACTIVITY_LOG, GIFTING, MY_NUMBERS
}
