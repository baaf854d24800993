/*
 * Adds time_added and last_topup integer columns to phone_numbers. Downgrade removes them by
 * rebuilding the table through a temporary backup and the earlier upgrades.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class PhoneNumbersTopupMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        // Both defaults are 0, so rows present before this upgrade report 0 for time_added and
        // last_topup.
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN "
                + "time_added INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN "
                + "last_topup INTEGER DEFAULT 0");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("CREATE TEMPORARY TABLE phone_numbers_backup AS SELECT * FROM phone_numbers");
        db.execSQL("DROP TABLE phone_numbers");

        // Recreate pre-upgrade phone number table
        EWalletDbHelper.migrations.get(1).upgrade(db);

        // Re-add the columns from the previous migration without resetting any data.
        EWalletDbHelper.migrations.get(2).upgrade(db);
        // The INSERT below writes enabled and nickname, so the recreated table must already have
        // those columns. That is why these upgrades come first.
        EWalletDbHelper.migrations.get(6).upgrade(db);

        // time_added, last_topup and _id are omitted from both lists, so their values are lost
        // when rows are copied back.
        db.execSQL("INSERT INTO phone_numbers (phone_number, "
                + "mobile_brand, operator_id, "
                + "operator_name, circle_id, "
                + "circle_name, enabled, nickname"
                + ") SELECT phone_number, mobile_brand, "
                + "operator_id, operator_name, circle_id, "
                + "circle_name, enabled, nickname FROM phone_numbers_backup");
        db.execSQL("DROP TABLE phone_numbers_backup");
    }
}
