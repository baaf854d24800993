package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_BYTES;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_CURRENCY_CODE;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_MOBILE_BRAND;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_PLAN_TYPE;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_PRODUCT_DETAILS;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_PRODUCT_ID;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_RECOMMENDED;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_VALIDITY_MILLIS;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_VALUE;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.TABLE_TOPUP_PRODUCTS;

/**
 * Adds the 'recommended' column to the topup products table with a single {@code ALTER TABLE}.
 *
 * The downgrade path recreates the {@code topup_products} table by running the earlier
 * migrations ({@link TopupProductsTableMigration}, {@link TopupProductsDetailsMigration})
 * and copies the old rows back from a temporary backup.
 */
final class AddRecommendedTopupColumn implements Migration {

    @Override
    public void upgrade(final SQLiteDatabase db) {
        // Existing rows get NULL in recommended.
        final String sql = "ALTER TABLE " + TABLE_TOPUP_PRODUCTS + " ADD COLUMN " + COLUMN_RECOMMENDED + " TEXT";
        db.execSQL(sql);
    }

    /**
     * Older SQLite versions cannot drop a column with ALTER TABLE, so the table is copied out,
     * rebuilt without the column and refilled.
     */
    @Override
    public void downgrade(final SQLiteDatabase db) {
        // Make temporary backup of topup_products table
        final String backup = "CREATE TEMPORARY TABLE " + TABLE_TOPUP_PRODUCTS + "_backup" + " AS SELECT * FROM " + TABLE_TOPUP_PRODUCTS;
        // The temporary table exists only on this connection and is dropped once the copy back is
        // done.
        db.execSQL(backup);

        // Drop the existing table
        db.execSQL("DROP TABLE " + TABLE_TOPUP_PRODUCTS);

        // Recreate
        EWalletDbHelper.migrations.get(4).upgrade(db); // Base version
        // Running migration 4 and then 8 rebuilds the table without recommended.
        EWalletDbHelper.migrations.get(8).upgrade(db); // Latest supported version

        // Load data from backup table
        final String retrieve = "INSERT INTO"
                + ' ' + TABLE_TOPUP_PRODUCTS + " (" + COLUMN_MOBILE_BRAND + ", " + COLUMN_PRODUCT_ID
                + ", " + COLUMN_VALUE + ", " + COLUMN_CURRENCY_CODE + ", "
                + COLUMN_BYTES + ", " + COLUMN_VALIDITY_MILLIS + ", " + COLUMN_PLAN_TYPE + ", "
                + COLUMN_PRODUCT_DETAILS + ") "
                + "SELECT"
                + ' ' + COLUMN_MOBILE_BRAND + ", " + COLUMN_PRODUCT_ID + ", " + COLUMN_VALUE + ", "
                + COLUMN_CURRENCY_CODE + ", " + COLUMN_BYTES + ", " + COLUMN_VALIDITY_MILLIS + ", "
                + COLUMN_PLAN_TYPE + ", " + COLUMN_PRODUCT_DETAILS
                + " FROM " + TABLE_TOPUP_PRODUCTS + "_backup";
        // Columns are listed explicitly, so recommended is left behind and its values are lost on
        // downgrade; any column not listed gets its default.
        db.execSQL(retrieve);

        // Drop backup table
        db.execSQL("DROP TABLE " + TABLE_TOPUP_PRODUCTS + "_backup");
    }

}
