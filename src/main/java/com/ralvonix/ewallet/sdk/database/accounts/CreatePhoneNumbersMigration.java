/*
 * Creates or drops the phone_numbers table, the table that migration 2 then alters.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class CreatePhoneNumbersMigration implements Migration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // ON CONFLICT REPLACE makes an insert with an existing phone_number delete the old row and
        // keep the new one instead of failing.
        String createQuery = "CREATE TABLE IF NOT EXISTS phone_numbers (_id INTEGER PRIMARY KEY, "
                + "phone_number TEXT, "
                + "CONSTRAINT phone_number_unique UNIQUE (phone_number) ON CONFLICT REPLACE )";

        db.execSQL(createQuery);
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        String dropQuery = "DROP TABLE IF EXISTS phone_numbers";

        db.execSQL(dropQuery);
    }
}
