/*
 * Schema migration 1: creates user_credits, one row per credit, unique by accounting_id with
 * replace on conflict, so inserting a credit again overwrites it. Migration 5 adds the message
 * column later. downgrade drops the table.
 */
package com.ralvonix.ewallet.sdk.database.store;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class CreateUserCreditsMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        // amount is TEXT so the plain-string BigDecimal written by UserCreditStore keeps every
        // digit.
        final String create = "CREATE TABLE IF NOT EXISTS "
                + "user_credits" + " ("
                + "_id" + " INTEGER PRIMARY KEY, "
                + "created_at" + " INTEGER, "
                + "accounting_id" + " TEXT, "
                + "source_client" + " TEXT, "
                + "currency" + " TEXT, "
                + "amount" + " TEXT, "
                + "CONSTRAINT " + "accounting_id_unique"
                + " UNIQUE (" + "accounting_id" + ") ON CONFLICT REPLACE "
                + ")";
        db.execSQL(create);
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "user_credits");
    }
}
