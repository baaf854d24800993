package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

/**
 * An entry of the wallet's transaction history (a credit, a top-up or an airtime gift).
 */
public interface Transaction {

    int getIcon(Context context);

    String getTransactionTitle(Context context);

    String getTransactionDetails(Context context);

    long getTransactionTime();
}
