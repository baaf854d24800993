/*
 * Adds five nullable text columns for brand, operator and circle to phone_numbers, and on rollback
 * rebuilds the table keeping only _id and phone_number.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class AddPhoneNumberColumnsMigration implements Migration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // SQLite's ALTER TABLE ADD COLUMN takes one column per statement, so each column gets its
        // own execSQL, and existing rows hold NULL in every new column.
        String alterQuery = "ALTER TABLE phone_numbers ADD COLUMN mobile_brand TEXT";
        db.execSQL(alterQuery);

        alterQuery = "ALTER TABLE phone_numbers ADD COLUMN operator_id TEXT";
        db.execSQL(alterQuery);

        alterQuery = "ALTER TABLE phone_numbers ADD COLUMN operator_name TEXT";
        db.execSQL(alterQuery);

        alterQuery = "ALTER TABLE phone_numbers ADD COLUMN circle_id TEXT";
        db.execSQL(alterQuery);

        alterQuery = "ALTER TABLE phone_numbers ADD COLUMN circle_name TEXT";
        db.execSQL(alterQuery);
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        // Rebuilds the table with only _id and phone_number: copy into a backup table, drop the
        // original, then rename the copy.
        String createQuery = "CREATE TABLE phone_numbers_backup("
                + "_id, phone_number)";

        db.execSQL(createQuery);

        String insertQuery = "INSERT INTO phone_numbers_backup "
                + "SELECT _id, phone_number FROM phone_numbers";

        db.execSQL(insertQuery);

        String dropQuery = "DROP TABLE phone_numbers";

        // The original must be dropped before the rename, since the backup cannot take a table
        // name that is still in use.
        db.execSQL(dropQuery);

        String alterQuery = "ALTER TABLE phone_numbers_backup "
                + "RENAME TO phone_numbers";

        db.execSQL(alterQuery);
    }
}
