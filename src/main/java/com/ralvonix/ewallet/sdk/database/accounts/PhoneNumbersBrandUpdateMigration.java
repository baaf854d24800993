/*
 * Adds last_mobile_brand_update with a default of -1 to phone_numbers. Downgrade rebuilds the
 * table without that column by copying rows through a temporary backup and recreating the table
 * with earlier upgrades.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class PhoneNumbersBrandUpdateMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        // The ALTER fills every existing row with -1.
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN "
                + "last_mobile_brand_update INTEGER DEFAULT -1");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("CREATE TEMPORARY TABLE phone_numbers_backup AS SELECT * FROM phone_numbers");
        db.execSQL("DROP TABLE phone_numbers");

        // Recreate pre-upgrade phone number table
        EWalletDbHelper.migrations.get(1).upgrade(db);

        // Re-add the columns from the previous migration without resetting any data.
        EWalletDbHelper.migrations.get(2).upgrade(db);
        // The INSERT below writes columns that only these upgrades add, so they must all come
        // after the base table is recreated and before the copy.
        EWalletDbHelper.migrations.get(6).upgrade(db);
        EWalletDbHelper.migrations.get(7).upgrade(db);

        // The Nth name in the INSERT list receives the Nth selected value.
        // last_mobile_brand_update and _id are absent from both lists, so their values are
        // dropped.
        db.execSQL("INSERT INTO phone_numbers (phone_number, "
                + "mobile_brand, operator_id, "
                + "operator_name, circle_id, "
                + "circle_name, enabled, "
                + "nickname, time_added, last_topup)"
                + " SELECT phone_number, mobile_brand, "
                + "operator_id, operator_name, circle_id, "
                + "circle_name, enabled, "
                + "nickname, time_added, last_topup"
                + " FROM phone_numbers_backup");
        db.execSQL("DROP TABLE phone_numbers_backup");
    }
}
