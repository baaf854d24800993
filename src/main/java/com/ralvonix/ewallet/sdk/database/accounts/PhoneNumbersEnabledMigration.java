/*
 * Adds enabled (default 1) and nickname columns to phone_numbers. Downgrade restores the earlier
 * shape: it copies rows out, recreates the table through earlier upgrades, and copies the
 * surviving columns back.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class PhoneNumbersEnabledMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        // Two ALTER statements are used because each ADD COLUMN adds a single column. Existing
        // rows get enabled = 1 and a null nickname.
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN "
                + "enabled INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN "
                + "nickname TEXT");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("CREATE TEMPORARY TABLE phone_numbers_backup AS SELECT * FROM phone_numbers");
        db.execSQL("DROP TABLE phone_numbers");

        // Recreate pre-upgrade phone number table
        EWalletDbHelper.migrations.get(1).upgrade(db);

        // Re-add the operator-related columns from the previous migration
        // without resetting any data.
        EWalletDbHelper.migrations.get(2).upgrade(db);

        // enabled, nickname and _id are not copied, so only phone_number and the operator and
        // circle columns survive the rollback.
        db.execSQL("INSERT INTO phone_numbers (phone_number, "
                + "mobile_brand, operator_id, "
                + "operator_name, circle_id, "
                + "circle_name) SELECT phone_number, mobile_brand, "
                + "operator_id, operator_name, circle_id, "
                + "circle_name FROM phone_numbers_backup");
        db.execSQL("DROP TABLE phone_numbers_backup");
    }
}
