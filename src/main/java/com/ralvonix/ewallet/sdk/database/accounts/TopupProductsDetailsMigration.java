/*
 * Adds a product_details text column to topup_products. Downgrade copies rows to a temporary
 * table, drops and recreates topup_products, then copies back every column except product_details
 * and _id.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class TopupProductsDetailsMigration implements Migration {

    @Override
    public void upgrade(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE topup_products ADD COLUMN "
                + "product_details TEXT");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        db.execSQL("CREATE TEMPORARY TABLE topup_products_backup AS SELECT * FROM topup_products");
        db.execSQL("DROP TABLE topup_products");
        // This upgrade must run after the DROP and before the INSERT. The INSERT needs the
        // recreated table to hold every column it names.
        EWalletDbHelper.migrations.get(4).upgrade(db);
        db.execSQL("INSERT INTO topup_products"
                + " (mobile_brand, product_id, "
                + "value, currency, "
                + "bytes, validity_millis, plan_type) "
                + "SELECT mobile_brand, product_id, "
                + "value, currency, "
                + "bytes, validity_millis, plan_type"
                + " FROM topup_products_backup");
        db.execSQL("DROP TABLE topup_products_backup");
    }
}
