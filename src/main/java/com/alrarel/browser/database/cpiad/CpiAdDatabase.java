/*
 * Stores and reads CPI ad records in a local SQLite table through one shared instance that opens
 * connections via CpiAdDatabaseHelper. recordCpiAdRecords writes a whole list in one transaction,
 * clearCpiAdDatabase empties the table, and getCpiAdRecords reads every row back as CpiAd objects
 * sorted by app name. Writing and reading use the same column constants, so each value stored by
 * recordCpiAdRecord comes back from its matching column in cursorToCpiAd.
 */
package com.alrarel.browser.database.cpiad;

import static com.alrarel.browser.database.cpiad.CpiAdDatabaseHelper.CPIAdTable.COLUMN_NAME_ADDITIONAL_IMAGE_URL;
import static com.alrarel.browser.database.cpiad.CpiAdDatabaseHelper.CPIAdTable.COLUMN_NAME_APP_NAME;
import static com.alrarel.browser.database.cpiad.CpiAdDatabaseHelper.CPIAdTable.COLUMN_NAME_COST;
import static com.alrarel.browser.database.cpiad.CpiAdDatabaseHelper.CPIAdTable.COLUMN_NAME_ICON_URL;
import static com.alrarel.browser.database.cpiad.CpiAdDatabaseHelper.CPIAdTable.COLUMN_NAME_PACKAGE_ID;
import static com.alrarel.browser.database.cpiad.CpiAdDatabaseHelper.CPIAdTable.COLUMN_NAME_PLACEMENT;
import static com.alrarel.browser.database.cpiad.CpiAdDatabaseHelper.CPIAdTable.COLUMN_NAME_PLAYSTORE_LINK;
import static com.alrarel.browser.database.cpiad.CpiAdDatabaseHelper.CPIAdTable.COLUMN_NAME_RATING;
import static com.alrarel.browser.database.cpiad.CpiAdDatabaseHelper.CPIAdTable.COLUMN_NAME_TRACKING_LINK;
import static com.alrarel.browser.database.cpiad.CpiAdDatabaseHelper.CPIAdTable.TABLE_NAME;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.browser.models.ads.CpiAd;

import java.util.ArrayList;
import java.util.List;

public class CpiAdDatabase {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance, which double-checked locking depends on.
     */
    private static volatile CpiAdDatabase cpiAdDatabase;
    private CpiAdDatabaseHelper cpiHelper;

    /**
     * Only the Context from the first call is used; later contexts are ignored. The second null
     * check inside the lock stops two threads that both saw null from each building an instance.
     */
    public static CpiAdDatabase getInstance(Context context) {
        if (cpiAdDatabase == null) {
            synchronized(CpiAdDatabase.class) {
                if (cpiAdDatabase == null) {
                    cpiAdDatabase = new CpiAdDatabase(context);
                }
            }
        }

        return cpiAdDatabase;
    }

    private CpiAdDatabase(Context context) {
        cpiHelper = new CpiAdDatabaseHelper(context);
    }

    /**
     * One transaction commits all inserts together instead of once per row; an empty list commits
     * nothing.
     */
    public void recordCpiAdRecords(List<CpiAd> cpiAds) {
        SQLiteDatabase db = cpiHelper.getWritableDatabase();

        db.beginTransaction();
        for(int i = 0; i < cpiAds.size(); i++) {
            CpiAd cpiAd = cpiAds.get(i);
            recordCpiAdRecord(cpiAd, db);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts on the caller's open transaction; nullColumnHack is null because the values are
     * never empty.
     */
    private void recordCpiAdRecord(CpiAd cpiAd, SQLiteDatabase db) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_PLAYSTORE_LINK, cpiAd.getPlaystoreLink());
        values.put(COLUMN_NAME_APP_NAME, cpiAd.getName());
        values.put(COLUMN_NAME_PACKAGE_ID, cpiAd.getPackageID());
        values.put(COLUMN_NAME_ICON_URL, cpiAd.getPrimaryImageUrl());
        values.put(COLUMN_NAME_ADDITIONAL_IMAGE_URL, cpiAd.getSecondaryImageUrl());
        values.put(COLUMN_NAME_COST, cpiAd.getCost());
        values.put(COLUMN_NAME_RATING, cpiAd.getRating());
        values.put(COLUMN_NAME_TRACKING_LINK, cpiAd.getTrackingLink());
        values.put(COLUMN_NAME_PLACEMENT,cpiAd.getPlacement());
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * A null where clause deletes every row but keeps the table.
     */
    public void clearCpiAdDatabase() {
        SQLiteDatabase db = cpiHelper.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }

    public ArrayList<CpiAd> getCpiAdRecords() {
        SQLiteDatabase db = cpiHelper.getReadableDatabase();
        ArrayList<CpiAd> cpiAds = new ArrayList<CpiAd>();
        // Reads the projected columns of every row, ordered by app_name ascending.
        Cursor cursor = db.query(
                TABLE_NAME,
                CpiAdDatabaseHelper.CPIAdTable.projection(),
                null,
                null,
                null,
                null,
                COLUMN_NAME_APP_NAME,
                null
        );
        try {
            // moveToFirst is false on an empty table, so an empty list is returned; finally closes
            // the cursor even if mapping throws.
            if (cursor.moveToFirst()) {
                do {
                    cpiAds.add(cursorToCpiAd(cursor));
                } while(cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return cpiAds;
    }

    /**
     * Columns are found by name, so projection order does not matter, but argument order here must
     * match the CpiAd constructor and differs from the insert order above.
     */
    private CpiAd cursorToCpiAd(Cursor cursor) {

        return new CpiAd(
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APP_NAME)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PLAYSTORE_LINK)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PACKAGE_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ICON_URL)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADDITIONAL_IMAGE_URL)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COST)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RATING)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TRACKING_LINK)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PLACEMENT))
        );
    }
}
