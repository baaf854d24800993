/*
 * Creates and drops user_balances, which holds one balance per currency code together with an
 * update time.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class UserBalancesTableMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        // balance is stored as TEXT. A second insert for the same currency_code replaces the first
        // row because of ON CONFLICT REPLACE.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_balances ("
                + "_id INTEGER PRIMARY KEY, "
                + "currency_code TEXT,"
                + "balance TEXT, "
                + "updated_at LONG, "
                + "CONSTRAINT currency_code_unique"
                + " UNIQUE (currency_code"
                + ") ON CONFLICT REPLACE "
                + " )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS user_balances");
    }
}
