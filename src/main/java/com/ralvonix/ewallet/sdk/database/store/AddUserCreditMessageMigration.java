/*
 * Schema migration 5: adds a nullable TEXT message column to user_credits, which UserCreditStore
 * writes and reads. Credits stored earlier have NULL there. downgrade is empty, so a rollback
 * leaves the column in place.
 */
package com.ralvonix.ewallet.sdk.database.store;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.Migration;

final class AddUserCreditMessageMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + "user_credits" + " ADD COLUMN " +
                               "message" + " TEXT");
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
