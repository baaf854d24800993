/*
 * Creates the mobile_brands table on upgrade and drops it on downgrade. Each row holds a brand
 * name and a products_last_updated timestamp.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class MobileBrandsTableMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        // ON CONFLICT REPLACE means an insert with an existing mobile_brand deletes the old row
        // and stores the new one. Callers can therefore insert without checking first.
        db.execSQL("CREATE TABLE IF NOT EXISTS mobile_brands ("
                + "_id INTEGER PRIMARY KEY, "
                + "mobile_brand TEXT,"
                + "products_last_updated LONG,"
                + "CONSTRAINT mobile_brand_unique"
                + " UNIQUE (mobile_brand"
                + ") ON CONFLICT REPLACE "
                + ")");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS mobile_brands");
    }
}
