/*
 * Creates and drops topup_products. Its rows carry a brand, a product id, value, currency, byte
 * count, validity in milliseconds and a plan type.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class TopupProductsTableMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        // product_id is unique with ON CONFLICT REPLACE, so inserting an existing product_id
        // deletes the old row and stores the new one. DOUBLE gives value REAL affinity, while LONG
        // gives NUMERIC affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS topup_products ("
                + "_id INTEGER PRIMARY KEY, "
                + "mobile_brand TEXT,"
                + "product_id TEXT, "
                + "value DOUBLE, "
                + "currency TEXT, "
                + "bytes LONG, "
                + "validity_millis LONG, "
                + "plan_type TEXT, "
                + "CONSTRAINT product_id_unique"
                + " UNIQUE (product_id"
                + ") ON CONFLICT REPLACE "
                + " )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS topup_products");
    }
}
