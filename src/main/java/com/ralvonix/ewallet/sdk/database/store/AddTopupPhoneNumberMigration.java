/*
 * Schema migration 4: adds a nullable TEXT phone_number column to topup_records, and rows already
 * present get NULL in it. downgrade does nothing, so a rollback keeps the column and its values.
 */
package com.ralvonix.ewallet.sdk.database.store;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.Migration;

final class AddTopupPhoneNumberMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + "topup_records" + " ADD COLUMN " +
                               "phone_number" + " TEXT");
        }
        catch (SQLiteException e) {
            // Fails if the column already exists; the error is logged and ignored.
            Log.e(DatabaseHelper.TAG, e.getMessage(), e);
        }
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
    }

}
