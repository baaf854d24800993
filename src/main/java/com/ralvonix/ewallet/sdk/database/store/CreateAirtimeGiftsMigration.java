/*
 * Schema migration 3: creates airtime_gifts with one column per AirtimeGift field and a unique
 * accounting_id. IF NOT EXISTS lets the step run on a database that already has the table.
 * downgrade drops the table along with every stored gift.
 */
package com.ralvonix.ewallet.sdk.database.store;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class CreateAirtimeGiftsMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        // ON CONFLICT REPLACE makes a plain insert with an existing accounting_id delete the old
        // row and add the new one under a new _id. amount is TEXT so decimal strings are stored
        // exactly.
        final String create = "CREATE TABLE IF NOT EXISTS "
                + "airtime_gifts" + " ("
                + "_id" + " INTEGER PRIMARY KEY, "
                + "accounting_id" + " TEXT, "
                + "sender_id" + " TEXT, "
                + "sender_phone" + " TEXT, "
                + "receiver_id" + " TEXT, "
                + "receiver_phone" + " TEXT, "
                + "created_at" + " LONG, "
                + "amount" + " TEXT, "
                + "currency_code" + " TEXT, "
                + "message" + " TEXT, "
                + "CONSTRAINT " + "accounting_id_unique"
                + " UNIQUE (" + "accounting_id" + ") ON CONFLICT REPLACE "
                + ")";
        db.execSQL(create);
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "airtime_gifts");
    }
}
