/*
 * Migration step 1: creates the phone numbers table with an integer _id key and a phone_number
 * column kept unique, and drops the table on downgrade.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ralvonix.ewallet.sdk.database.Migration;

import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_PHONE_NUMBER;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.CONSTRAINT_PHONE_NUMBER_UNIQUE;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.TABLE_NUMBERS;

final class CreatePhoneNumbersTable implements Migration {

    @Override
    public void upgrade(final SQLiteDatabase db) {
        final String preamble = "CREATE TABLE IF NOT EXISTS ";
        // ON CONFLICT REPLACE makes a duplicate phone_number delete the old row and insert the new
        // one, so AccountsDao.insertPhoneNumber acts as an upsert. IF NOT EXISTS lets this step
        // run against an existing table without error.
        final String sql = preamble + TABLE_NUMBERS
                + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + COLUMN_PHONE_NUMBER + " TEXT, "
                + "CONSTRAINT " + CONSTRAINT_PHONE_NUMBER_UNIQUE + " UNIQUE"
                + " (" + COLUMN_PHONE_NUMBER + ")"
                + " "
                + "ON CONFLICT REPLACE"
                + " "
                + ")";

        db.execSQL(sql);
    }

    @Override
    public void downgrade(final SQLiteDatabase db) {
        // IF EXISTS keeps a downgrade from failing when the table is already gone.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NUMBERS);
    }
}
