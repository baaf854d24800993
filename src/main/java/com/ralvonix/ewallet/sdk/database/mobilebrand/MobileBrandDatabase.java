package com.ralvonix.ewallet.sdk.database.mobilebrand;

import android.content.Context;

import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;

/**
 * The stored mobile brands' top-up products.
 */
public class MobileBrandDatabase {

    public static void reset(Context context) {
        AccountsDao.getInstance(context).deleteTopupProducts();
    }
}
