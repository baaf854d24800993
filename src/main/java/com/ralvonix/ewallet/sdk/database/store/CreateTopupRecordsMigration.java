/*
 * Schema migration 2: creates topup_records, unique by airtime_id, holding cost and talktime as
 * text and byte_value as a LONG-declared number. It has no phone_number column; migration 4 adds
 * that later. downgrade drops the table.
 */
package com.ralvonix.ewallet.sdk.database.store;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class CreateTopupRecordsMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        // Because of ON CONFLICT REPLACE, a repeated airtime_id replaces the earlier row instead
        // of failing the insert.
        final String create = "CREATE TABLE IF NOT EXISTS "
                + "topup_records" + " ("
                + "_id" + " INTEGER PRIMARY KEY, "
                + "airtime_id" + " TEXT, "
                + "user_id" + " TEXT, "
                + "product_code" + " TEXT, "
                + "status" + " TEXT, "
                + "created_at" + " LONG, "
                + "topup_cost" + " TEXT, "
                + "currency" + " TEXT, "
                + "talktime_value" + " TEXT, "
                + "byte_value" + " LONG, "
                + "source_app" + " TEXT, "
                + "CONSTRAINT " + "airtime_id_unique"
                + " UNIQUE (" + "airtime_id" + ") ON CONFLICT REPLACE "
                + ")";
        db.execSQL(create);
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "topup_records");
    }
}
