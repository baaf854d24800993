/*
 * Adds an operator_logo_url text column to phone_numbers. Downgrade removes it by rebuilding the
 * table: rows go to a temporary copy, the table is recreated through earlier upgrades, and every
 * other named column is copied back.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class OperatorLogoUrlMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN operator_logo_url TEXT");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        // The temporary copy has to exist before the DROP, because it is the only source of the
        // rows once the table is rebuilt.
        db.execSQL("CREATE TEMPORARY TABLE phone_numbers_backup AS SELECT * FROM phone_numbers");
        db.execSQL("DROP TABLE phone_numbers");

        // Recreate pre-upgrade phone number table
        EWalletDbHelper.migrations.get(1).upgrade(db);

        // Re-add all the columns added by the sequence of phone number upgrades
        // without resetting any data.
        EWalletDbHelper.migrations.get(2).upgrade(db);
        // The INSERT below names columns beyond those of the base table, so all of these upgrades
        // must run before it. Otherwise it fails on an unknown column.
        EWalletDbHelper.migrations.get(6).upgrade(db);
        EWalletDbHelper.migrations.get(7).upgrade(db);
        EWalletDbHelper.migrations.get(9).upgrade(db);

        // operator_logo_url and _id are left out of both lists, so logo URLs are discarded and _id
        // values are not carried over. Values pair by position between the two lists.
        db.execSQL("INSERT INTO phone_numbers (phone_number, "
                + "mobile_brand, operator_id, "
                + "operator_name, circle_id, "
                + "circle_name, enabled, "
                + "nickname, time_added, "
                + "last_topup, last_mobile_brand_update"
                + ") SELECT phone_number, mobile_brand, "
                + "operator_id, operator_name, circle_id, "
                + "circle_name, enabled, nickname, "
                + "time_added, last_topup, last_mobile_brand_update"
                + " FROM phone_numbers_backup");
        db.execSQL("DROP TABLE phone_numbers_backup");
    }
}
