/*
 * Names the top-up database and its tables and columns, and builds the schema as numbered
 * migrations kept in a SparseArray. Migrations 1 to 3 each create one table, for brands, products
 * and top-up records, and migration 4 adds a discount column to products; each has a rollback that
 * undoes it. getMigration, overriding BaseDatabaseHelper, returns the entry for a version number,
 * and DATABASE_VERSION equals 4, the highest key. TopupDatabase takes every table and column name
 * it uses from the nested classes.
 */
package com.alrarel.browser.database.topup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

public class TopupDatabaseHelper extends BaseDatabaseHelper {
    // Increment the database version when changing the database
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "alrarel_topup_database";

    public TopupDatabaseHelper(Context context) {
        super(context, TopupDatabaseHelper.DATABASE_NAME, null, TopupDatabaseHelper.DATABASE_VERSION);
    }

    /**
     * Returns the same constant the constructor passes to the superclass, so both report version
     * 4.
     */
    @Override
    protected int getDatabaseVersion() {
        return TopupDatabaseHelper.DATABASE_VERSION;
    }

    /**
     * Column names for mobile_brands, one row per brand; _ID comes from BaseColumns and is the
     * integer primary key created in migration 1. The nested table classes are abstract and hold
     * only constants.
     */
    public static abstract class MobileBrandsTable implements BaseColumns {
        public static final String TABLE_NAME = "mobile_brands";
        public static final String COLUMN_NAME_MOBILE_BRAND = "mobile_brand";
        public static final String COLUMN_NAME_PRODUCTS_LAST_UPDATED = "products_last_updated";
    }

    /**
     * Column names for topup_products; discount is the one column missing from migration 2's
     * CREATE TABLE, since migration 4 adds it.
     */
    public static abstract class TopupProductsTable implements BaseColumns {
        public static final String TABLE_NAME = "topup_products";
        public static final String COLUMN_NAME_MOBILE_BRAND = "mobile_brand";
        public static final String COLUMN_NAME_PRODUCT_ID = "product_id";
        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_DISCOUNT = "discount";
        public static final String COLUMN_NAME_CURRENCY = "currency";
        public static final String COLUMN_NAME_BYTES = "bytes";
        public static final String COLUMN_NAME_VALIDITY_MILLIS = "validity_millis";
        public static final String COLUMN_NAME_PLAN_TYPE = "plan_type";
        public static final String COLUMN_NAME_PRODUCT_DETAILS = "product_details";
        public static final String COLUMN_NAME_RECOMMENDED = "recommended";
    }

    /**
     * Column names for topup_records, one row per top-up keyed by airtime_id.
     */
    public static abstract class TopupRecordsTable implements BaseColumns {
        public static final String TABLE_NAME = "topup_records";
        public static final String COLUMN_NAME_AIRTIME_ID = "airtime_id";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_PRODUCT_CODE = "product_code";
        public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_CREATED_AT = "created_at";
        public static final String COLUMN_NAME_TOPUP_COST = "topup_cost";
        public static final String COLUMN_NAME_CURRENCY = "currency";
        public static final String COLUMN_NAME_TALKTIME_VALUE = "talktime_value";
        public static final String COLUMN_NAME_BYTE_VALUE = "byte_value";
        public static final String COLUMN_NAME_PHONE_NUMBER = "phone_number";
        public static final String COLUMN_NAME_POINT_VALUE = "point_value";

        /**
         * The columns getTopupsBlocking reads; _ID is left out, so the row id never reaches
         * TopupRecord.
         */
        public static final String[] PROJECTION = {
                COLUMN_NAME_AIRTIME_ID,
                COLUMN_NAME_USER_ID,
                COLUMN_NAME_PRODUCT_CODE,
                COLUMN_NAME_STATUS,
                COLUMN_NAME_CREATED_AT,
                COLUMN_NAME_TOPUP_COST,
                COLUMN_NAME_CURRENCY,
                COLUMN_NAME_TALKTIME_VALUE,
                COLUMN_NAME_BYTE_VALUE,
                COLUMN_NAME_PHONE_NUMBER,
                COLUMN_NAME_POINT_VALUE
        };
    }

    /*
     * A representation of the operations to perform on the database when migrating versions.
     */
    private static final SparseArray<Migration> migrations = new SparseArray<Migration>();

    static {
        // Creates mobile_brands. IF NOT EXISTS lets the statement run on a database that already
        // has the table. The unique constraint with ON CONFLICT REPLACE makes inserting an
        // existing brand delete the old row and insert the new one, which is how
        // addMobileBrandBlocking overwrites a brand.
        migrations.put(1, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                // LONG is not a SQLite type name. It contains none of INT, CHAR, CLOB, TEXT, BLOB,
                // REAL, FLOA or DOUB, so SQLite's affinity rules give the column NUMERIC affinity,
                // and integer timestamps are still stored as integers.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + MobileBrandsTable.TABLE_NAME + " (" +
                    MobileBrandsTable._ID + " INTEGER PRIMARY KEY, " +
                    MobileBrandsTable.COLUMN_NAME_MOBILE_BRAND + " TEXT," +
                    MobileBrandsTable.COLUMN_NAME_PRODUCTS_LAST_UPDATED + " LONG," +
                    "CONSTRAINT mobile_brand_unique UNIQUE (" + MobileBrandsTable.COLUMN_NAME_MOBILE_BRAND + ") ON CONFLICT REPLACE " +
                 ")");
            }

            // Undoes migration 1 by dropping mobile_brands with all its rows.
            @Override
            public void rollback(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS " + MobileBrandsTable.TABLE_NAME);
            }
        });

        // Creates topup_products. product_id is unique across the whole table, not per brand, so
        // saving a product whose id is already stored under another brand replaces that row and
        // moves the id to the new brand. DOUBLE gives value REAL affinity.
        migrations.put(2, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TopupProductsTable.TABLE_NAME + " (" +
                        TopupProductsTable._ID + " INTEGER PRIMARY KEY, " +
                        TopupProductsTable.COLUMN_NAME_MOBILE_BRAND + " TEXT," +
                        TopupProductsTable.COLUMN_NAME_PRODUCT_ID + " TEXT, " +
                        TopupProductsTable.COLUMN_NAME_VALUE + " DOUBLE, " +
                        TopupProductsTable.COLUMN_NAME_CURRENCY + " TEXT, " +
                        TopupProductsTable.COLUMN_NAME_BYTES + " LONG, " +
                        TopupProductsTable.COLUMN_NAME_VALIDITY_MILLIS + " LONG, " +
                        TopupProductsTable.COLUMN_NAME_PLAN_TYPE + " TEXT, " +
                        TopupProductsTable.COLUMN_NAME_PRODUCT_DETAILS + " TEXT, " +
                        TopupProductsTable.COLUMN_NAME_RECOMMENDED + " TEXT, " +
                        "CONSTRAINT product_id_unique UNIQUE (" + TopupProductsTable.COLUMN_NAME_PRODUCT_ID + ") ON CONFLICT REPLACE " +
                        " )");
            }

            // Undoes migration 2 by dropping topup_products and its rows.
            @Override
            public void rollback(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS " + TopupProductsTable.TABLE_NAME);
            }
        });

        // Creates topup_records. topup_cost and talktime_value are TEXT so the plain decimal
        // strings TopupDatabase writes keep their exact digits and scale instead of becoming
        // floating point. airtime_id is unique with ON CONFLICT REPLACE, so a record saved again
        // with the same airtime id replaces the earlier row.
        migrations.put(3, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TopupRecordsTable.TABLE_NAME + " (" +
                        TopupRecordsTable._ID + " INTEGER PRIMARY KEY, " +
                        TopupRecordsTable.COLUMN_NAME_AIRTIME_ID + " TEXT, " +
                        TopupRecordsTable.COLUMN_NAME_USER_ID + " TEXT, " +
                        TopupRecordsTable.COLUMN_NAME_PRODUCT_CODE + " TEXT, " +
                        TopupRecordsTable.COLUMN_NAME_STATUS + " TEXT, " +
                        TopupRecordsTable.COLUMN_NAME_CREATED_AT + " LONG, " +
                        TopupRecordsTable.COLUMN_NAME_TOPUP_COST + " TEXT, " +
                        TopupRecordsTable.COLUMN_NAME_CURRENCY + " TEXT, " +
                        TopupRecordsTable.COLUMN_NAME_TALKTIME_VALUE + " TEXT, " +
                        TopupRecordsTable.COLUMN_NAME_BYTE_VALUE + " LONG, " +
                        TopupRecordsTable.COLUMN_NAME_PHONE_NUMBER + " TEXT, " +
                        TopupRecordsTable.COLUMN_NAME_POINT_VALUE + " LONG, " +
                        "CONSTRAINT airtime_id_unique UNIQUE (" + TopupRecordsTable.COLUMN_NAME_AIRTIME_ID + ") ON CONFLICT REPLACE " +
                        ")");
            }

            // Undoes migration 3 by dropping topup_records.
            @Override
            public void rollback(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS " + TopupRecordsTable.TABLE_NAME);
            }
        });

        // Adds discount to topup_products; rows already present get NULL in the new column, since
        // no default is given.
        migrations.put(4, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                db.execSQL("ALTER TABLE " + TopupProductsTable.TABLE_NAME + " ADD COLUMN " + TopupProductsTable.COLUMN_NAME_DISCOUNT + " DOUBLE");
            }

            // Rows pass through a temporary copy named topup_products_backup while the table is
            // dropped and rebuilt. The copy-back lists every column except _ID and discount, so
            // the restored rows get fresh ids from INTEGER PRIMARY KEY.
            @Override
            public void rollback(SQLiteDatabase db) {
                db.execSQL("CREATE TEMPORARY TABLE " + TopupProductsTable.TABLE_NAME + "_backup AS SELECT * FROM " + TopupProductsTable.TABLE_NAME);
                db.execSQL("DROP TABLE " + TopupProductsTable.TABLE_NAME);
                // recreate table as it was in migration version 2 - without the discount column
                // , then copy data from backup table to recreated table, not including discount column
                migrations.get(2).apply(db);
                db.execSQL("INSERT INTO " + TopupProductsTable.TABLE_NAME +
                        " (" +
                        TopupProductsTable.COLUMN_NAME_MOBILE_BRAND + ", " +
                        TopupProductsTable.COLUMN_NAME_PRODUCT_ID + ", " +
                        TopupProductsTable.COLUMN_NAME_VALUE + ", " +
                        TopupProductsTable.COLUMN_NAME_CURRENCY + ", " +
                        TopupProductsTable.COLUMN_NAME_BYTES + ", " +
                        TopupProductsTable.COLUMN_NAME_VALIDITY_MILLIS + ", " +
                        TopupProductsTable.COLUMN_NAME_PLAN_TYPE + ", " +
                        TopupProductsTable.COLUMN_NAME_PRODUCT_DETAILS + ", " +
                        TopupProductsTable.COLUMN_NAME_RECOMMENDED +
                        ") " +
                        "SELECT " +
                        TopupProductsTable.COLUMN_NAME_MOBILE_BRAND + ", " +
                        TopupProductsTable.COLUMN_NAME_PRODUCT_ID + ", " +
                        TopupProductsTable.COLUMN_NAME_VALUE + ", " +
                        TopupProductsTable.COLUMN_NAME_CURRENCY + ", " +
                        TopupProductsTable.COLUMN_NAME_BYTES + ", " +
                        TopupProductsTable.COLUMN_NAME_VALIDITY_MILLIS + ", " +
                        TopupProductsTable.COLUMN_NAME_PLAN_TYPE + ", " +
                        TopupProductsTable.COLUMN_NAME_PRODUCT_DETAILS + ", " +
                        TopupProductsTable.COLUMN_NAME_RECOMMENDED +
                        " FROM " + TopupProductsTable.TABLE_NAME + "_backup");
                // Drops the backup explicitly. A TEMPORARY table would otherwise last until the
                // connection closes, and a later rollback's CREATE TEMPORARY TABLE, which has no
                // IF NOT EXISTS, would then fail on the name.
                db.execSQL("DROP TABLE " + TopupProductsTable.TABLE_NAME + "_backup");
            }
        });
    }

    /**
     * SparseArray.get returns null for any version with no entry, such as 0 or 5, so only versions
     * 1 to 4 yield a migration.
     */
    @Override
    protected Migration getMigration(int migrationVersion) {
        return migrations.get(migrationVersion);
    }

}
