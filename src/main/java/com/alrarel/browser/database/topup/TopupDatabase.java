/*
 * Keeps a local SQLite store of mobile top-up data: brands with the time their product list was
 * last refreshed, the products offered for each brand, and records of past top-ups. One shared
 * instance from getInstance owns a TopupDatabaseHelper, which supplies every SQLiteDatabase handle
 * and defines the tables. Every public method that touches the database directly calls
 * verifyThread first. The three callback methods pass the matching blocking read to dispatchTask
 * together with the caller's Continuation. Rows are written with insert, and each table's unique
 * key with ON CONFLICT REPLACE turns a repeated key into an overwrite of the stored row.
 */
package com.alrarel.browser.database.topup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.alrarel.browser.database.BaseDatabase;
import com.alrarel.browser.database.shortcuts.ShortcutsDatabase;
import com.alrarel.browser.utilities.Continuation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ContextUtils;

/**
 * Gets verifyThread and dispatchTask from BaseDatabase; the methods here build queries and map
 * rows to and from the model classes.
 */
public class TopupDatabase extends BaseDatabase {

    /**
     * Set once inside the lock in getInstance; volatile so the unlocked null check there sees the
     * reference only after the constructor has finished.
     */
    private static volatile TopupDatabase instance = null;

    /**
     * Builds the instance on first use. The unlocked check skips the lock once the instance
     * exists, and the check repeated inside the lock stops two threads that both saw null from
     * each building one. The lock taken is the ShortcutsDatabase class object.
     */
    public static TopupDatabase getInstance() {
        if (instance == null) {
            synchronized (ShortcutsDatabase.class) {
                if (instance == null) {
                    instance = new TopupDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Source of every readable and writable handle used below; its schema and migrations live in
     * TopupDatabaseHelper.
     */
    private final TopupDatabaseHelper helper;

    /**
     * Private, so getInstance is the only way to get an instance; the helper is built with the
     * application context from ContextUtils.
     */
    private TopupDatabase() {
        super();
        helper = new TopupDatabaseHelper(ContextUtils.getApplicationContext());
    }

    /**
     * Runs getTopupsBlocking through dispatchTask and delivers the list to the continuation
     * instead of returning it.
     */
    public void getTopups(final Continuation<List<TopupRecord>> continuation) {
        dispatchTask(TopupDatabase.this::getTopupsBlocking, continuation);
    }

    /**
     * Checks the thread once and reuses one writable handle for the whole batch. The inserts share
     * no transaction, so if a record's getter throws partway, the records before it are already
     * stored.
     */
    public void saveTopupRecordsBlocking(Iterable<TopupRecord> records) {
        verifyThread();
        SQLiteDatabase database = helper.getWritableDatabase();
        for (TopupRecord record : records) {
            saveTopupRecordBlocking(database, record);
        }
    }

    /**
     * Single-record form of the batch method, opening its own writable handle.
     */
    public void saveTopupRecordBlocking(TopupRecord record) {
        verifyThread();
        saveTopupRecordBlocking(helper.getWritableDatabase(), record);
    }

    /**
     * Maps one record onto a row. Status is stored as its toString text, and cost and talktime as
     * toPlainString text in TEXT columns. For example, a cost of new BigDecimal("1E+1") is written
     * as "10", and getTopupsBlocking parses it back exactly. Since airtime_id is unique with ON
     * CONFLICT REPLACE, saving a record whose airtime id is already present replaces that row
     * instead of adding a second.
     */
    private void saveTopupRecordBlocking(SQLiteDatabase database, TopupRecord record) {
        ContentValues values = new ContentValues();
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_AIRTIME_ID,
                record.getAirtimeId());
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_USER_ID,
                record.getUserId());
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_PRODUCT_CODE,
                record.getProductCode());
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_STATUS,
                record.getStatus().toString());
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_CREATED_AT,
                record.getCreatedAt());
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_TOPUP_COST,
                record.getTopupCost().toPlainString());
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_CURRENCY,
                record.getCurrency());
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_TALKTIME_VALUE,
                record.getTalktimeValue().toPlainString());
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_BYTE_VALUE,
                record.getByteValue());
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_PHONE_NUMBER,
                record.getPhoneNumber());
        values.put(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_POINT_VALUE, record.getPointValue());
        database.insert(TopupDatabaseHelper.TopupRecordsTable.TABLE_NAME, null, values);
    }

    /**
     * Returns every stored record. There is no filter and no ORDER BY, so the list follows
     * whatever order SQLite yields. Each column is found by name with getColumnIndex, so the order
     * of PROJECTION does not affect the mapping.
     */
    public List<TopupRecord> getTopupsBlocking() {
        verifyThread();

        String sortOrder = null;
        String selection = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TopupDatabaseHelper.TopupRecordsTable.TABLE_NAME,
                TopupDatabaseHelper.TopupRecordsTable.PROJECTION,
                selection,
                null,
                null,
                null,
                sortOrder);
        List<TopupRecord> records = new ArrayList<TopupRecord>();
        try {
            // With no rows, moveToFirst leaves the cursor after the last position, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                // Cost and talktime are rebuilt with new BigDecimal from the plain strings
                // saveTopupRecordBlocking wrote, which keeps their scale, so 10.50 comes back as
                // 10.50 rather than 10.5.
                TopupRecord record = new TopupRecord(
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_AIRTIME_ID)),
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_USER_ID)),
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_PRODUCT_CODE)),
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_STATUS)),
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_PHONE_NUMBER)),
                        cursor.getLong(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_CREATED_AT)),
                        new BigDecimal(cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_TOPUP_COST))),
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_CURRENCY)),
                        new BigDecimal(cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_TALKTIME_VALUE))),
                        cursor.getLong(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_BYTE_VALUE)),
                        null,
                        cursor.getInt(cursor.getColumnIndex(TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_POINT_VALUE)));
                records.add(record);
                cursor.moveToNext();
            }
        } finally {
            // Make sure the cursor is closed, even if one of the accesses to it throws.
            cursor.close();
        }
        return records;
    }

    /**
     * Returns the largest created_at through a MAX aggregate aliased as TS, the name later passed
     * to getColumnIndex. An aggregate with no GROUP BY returns exactly one row even for an empty
     * table, with NULL as its value. The starting 0 is therefore kept only when the cursor has no
     * row at all.
     */
    public long getLastTopupTimestamp() {
        verifyThread();

        long timestamp = 0;
        String sortOrder = null;
        String[] projection = new String [] { "MAX(" + TopupDatabaseHelper.TopupRecordsTable.COLUMN_NAME_CREATED_AT + ") as TS"  };
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TopupDatabaseHelper.TopupRecordsTable.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                sortOrder);
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                timestamp = cursor.getLong(cursor.getColumnIndex("TS"));
            }
        } finally {
            // Make sure the cursor is closed, even if one of the accesses to it throws.
            cursor.close();
        }
        return timestamp;
    }

    /**
     * Deletes all products of one brand, binding the name as a ? argument instead of splicing it
     * into the SQL. A brand with no products deletes nothing, and its row in mobile_brands is left
     * untouched.
     */
    public void deleteTopupProductsForMobileBrandBlocking(String brand) {
        verifyThread();
        SQLiteDatabase database = helper.getWritableDatabase();
        String selection = TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_MOBILE_BRAND + "=?";
        database.delete(TopupDatabaseHelper.TopupProductsTable.TABLE_NAME, selection, new String[]{ brand });
    }

    /**
     * Inserts each product through one writable handle. Because product_id is unique with ON
     * CONFLICT REPLACE, a product already stored is overwritten. Stored products missing from the
     * list stay unless deleteTopupProductsForMobileBrandBlocking ran first.
     */
    public void saveTopupProductsBlocking(Iterable<TopupProduct> products) {
        verifyThread();
        SQLiteDatabase database = helper.getWritableDatabase();
        for (TopupProduct product : products) {
            saveTopupProductBlocking(database, product);
        }
    }

    /**
     * Single-product form of the batch method; it opens its own writable handle.
     */
    public void saveTopupProductsBlocking(TopupProduct product) {
        verifyThread();
        saveTopupProductBlocking(helper.getWritableDatabase(), product);
    }

    /**
     * Maps one product onto a row; the discount column written here exists only from schema
     * version 4, added by migration 4 in TopupDatabaseHelper.
     */
    private void saveTopupProductBlocking(SQLiteDatabase database, TopupProduct product) {
        ContentValues values = new ContentValues();
        values.put(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_MOBILE_BRAND,
                product.getMobileBrand());
        values.put(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_PRODUCT_ID,
                product.getProductId());
        values.put(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_VALUE,
                product.getValue());
        values.put(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_DISCOUNT,
                product.getDiscount());
        values.put(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_CURRENCY,
                product.getCurrency());
        values.put(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_BYTES,
                product.getBytes());
        values.put(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_VALIDITY_MILLIS,
                product.getValidityMillis());
        values.put(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_PLAN_TYPE,
                product.getPlanType());
        values.put(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_PRODUCT_DETAILS,
                product.getProductDetails());
        values.put(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_RECOMMENDED,
                product.getRecommended());
        database.insert(TopupDatabaseHelper.TopupProductsTable.TABLE_NAME, null, values);
    }

    /**
     * Looks up one brand through dispatchTask and delivers the result of getMobileBrandBlocking to
     * the continuation.
     */
    public void getMobileBrand(final String mobileBrand,
                               final Continuation<MobileBrand> done) {
        dispatchTask(() -> getMobileBrandBlocking(mobileBrand), done);
    }

    /**
     * Returns the brand's name and products-last-updated time, or null when no row matches. The
     * loop ends after the first row because brand is then non-null; mobile_brand is unique, so no
     * more than one row can match in any case.
     */
    public MobileBrand getMobileBrandBlocking(String mobileBrand) {
        verifyThread();

        String sortOrder = null;
        String selection = TopupDatabaseHelper.MobileBrandsTable.COLUMN_NAME_MOBILE_BRAND + " = ?";
        String[] projection = new String[] {
                TopupDatabaseHelper.MobileBrandsTable.COLUMN_NAME_MOBILE_BRAND,
                TopupDatabaseHelper.MobileBrandsTable.COLUMN_NAME_PRODUCTS_LAST_UPDATED
        };
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TopupDatabaseHelper.MobileBrandsTable.TABLE_NAME,
                projection,
                selection,
                new String[] { mobileBrand },
                null, //groupBy
                null, //having
                null); //orderBy
        MobileBrand brand = null;
        try {
            cursor.moveToFirst();
            while (brand == null && !cursor.isAfterLast()) {
                brand = new MobileBrand(
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.MobileBrandsTable.COLUMN_NAME_MOBILE_BRAND)),
                        cursor.getLong(cursor.getColumnIndex(TopupDatabaseHelper.MobileBrandsTable.COLUMN_NAME_PRODUCTS_LAST_UPDATED)));
                cursor.moveToNext();
            }
        } finally {
            // Make sure the cursor is closed, even if one of the accesses to it throws.
            cursor.close();
        }
        return brand;
    }

    /**
     * Runs getProductsForBrandBlocking through dispatchTask and delivers the list to the
     * continuation.
     */
    public void getProductsForBrand(final String mobileBrand,
                               final Continuation<List<TopupProduct>> done) {
        dispatchTask(() -> getProductsForBrandBlocking(mobileBrand), done);
    }

    /**
     * Returns the brand's products ordered by value, ascending because the ORDER BY names no
     * direction, or an empty list when the brand has none. Value and discount are read as doubles
     * and recommended as its stored text; rows stored before version 4 hold NULL in discount.
     */
    public List<TopupProduct> getProductsForBrandBlocking(String mobileBrand) {
        verifyThread();

        SQLiteDatabase db = helper.getReadableDatabase();
        String[] projection = new String [] {
            TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_MOBILE_BRAND,
            TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_PRODUCT_ID,
            TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_VALUE,
            TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_DISCOUNT,
            TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_CURRENCY,
            TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_BYTES,
            TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_VALIDITY_MILLIS,
            TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_PLAN_TYPE,
            TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_PRODUCT_DETAILS,
            TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_RECOMMENDED
        };
        String sortOrder = TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_VALUE;
        String selection = TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_MOBILE_BRAND + " = ?";
        ArrayList<TopupProduct> products = new ArrayList<>();
        Cursor cursor = db.query(TopupDatabaseHelper.TopupProductsTable.TABLE_NAME,
                projection,
                selection,
                new String[] { mobileBrand },
                null, //groupBy
                null, //having
                sortOrder);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                products.add(new TopupProduct(
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_MOBILE_BRAND)),
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_PRODUCT_ID)),
                        cursor.getDouble(cursor.getColumnIndex(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_VALUE)),
                        cursor.getDouble(cursor.getColumnIndex(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_DISCOUNT)),
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_CURRENCY)),
                        cursor.getLong(cursor.getColumnIndex(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_BYTES)),
                        cursor.getLong(cursor.getColumnIndex(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_VALIDITY_MILLIS)),
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_PLAN_TYPE)),
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_PRODUCT_DETAILS)),
                        cursor.getString(cursor.getColumnIndex(TopupDatabaseHelper.TopupProductsTable.COLUMN_NAME_RECOMMENDED))));
                cursor.moveToNext();
            }
        } finally {
            // Make sure the cursor is closed, even if one of the accesses to it throws.
            cursor.close();
        }
        return products;
    }

    /**
     * Inserts the brand row. Since mobile_brand is unique with ON CONFLICT REPLACE, adding a brand
     * that already exists replaces its row, so its products-last-updated time becomes the value
     * passed in.
     */
    public void addMobileBrandBlocking(MobileBrand brand) {
        verifyThread();
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TopupDatabaseHelper.MobileBrandsTable.COLUMN_NAME_MOBILE_BRAND, brand.getName());
        values.put(TopupDatabaseHelper.MobileBrandsTable.COLUMN_NAME_PRODUCTS_LAST_UPDATED, brand.getProductsLastUpdated());
        database.insert(TopupDatabaseHelper.MobileBrandsTable.TABLE_NAME, null, values);
    }

    /**
     * Changes only the timestamp of an existing brand row. If the brand was never added, no row
     * matches the WHERE clause and nothing is written, so addMobileBrandBlocking has to run first
     * for the time to be kept.
     */
    public void setProductsLastUpdatedForBrandBlocking(String brand, long timestampMillis) {
        verifyThread();
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TopupDatabaseHelper.MobileBrandsTable.COLUMN_NAME_PRODUCTS_LAST_UPDATED, timestampMillis);
        database.update(
                TopupDatabaseHelper.MobileBrandsTable.TABLE_NAME,
                values,
                TopupDatabaseHelper.MobileBrandsTable.COLUMN_NAME_MOBILE_BRAND + " = ?",
                new String[]{ brand });
    }
}
