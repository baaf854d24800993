package com.ralvonix.ewallet.sdk.database.topup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.store.DatabaseHelper;

/**
 * The wallet's transaction records (EWalletTransactionDatabase): top-ups, credits and gifts.
 */
public class TopupDatabase {

    /**
     * Deletes the stored transactions, as on logout.
     */
    public static void reset(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context.getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("topup_records", null, null);
            db.delete("user_credits", null, null);
            db.delete("airtime_gifts", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }
}
