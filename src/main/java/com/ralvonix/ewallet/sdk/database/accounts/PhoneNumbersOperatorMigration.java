/*
 * Adds five operator and circle text columns to phone_numbers. Downgrade reduces the table to _id
 * and phone_number by copying into a new table and renaming it over the old one.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class PhoneNumbersOperatorMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        // No default is given, so each added column reads null in rows that existed before the
        // upgrade.
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN "
                + "mobile_brand TEXT");
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN "
                + "operator_id TEXT");
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN "
                + "operator_name TEXT");
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN "
                + "circle_id TEXT");
        db.execSQL("ALTER TABLE phone_numbers ADD COLUMN "
                + "circle_name TEXT");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        // The backup is a permanent table, not a temporary one, because it is renamed to become
        // phone_numbers. Its columns carry no declared types or constraints.
        db.execSQL("CREATE TABLE phone_numbers_backup("
                + "_id, phone_number)");
        db.execSQL("INSERT INTO phone_numbers_backup SELECT "
                + "_id, phone_number"
                + " FROM phone_numbers");
        // The original has to be dropped before the rename, since the target name would otherwise
        // already be taken.
        db.execSQL("DROP TABLE phone_numbers");
        db.execSQL("ALTER TABLE phone_numbers_backup RENAME TO "
                + "phone_numbers");
    }
}
