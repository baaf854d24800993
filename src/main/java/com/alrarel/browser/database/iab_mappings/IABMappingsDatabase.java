/*
 * Stores and looks up a category string per domain in a single-table SQLite database, through one
 * lazily created shared instance. getInstance builds the object and its helper once. The blocking
 * read queries by domain, and the blocking write upserts the pair, replacing any category already
 * stored for that domain. The read and the private write each call the base class's verifyThread.
 */
package com.alrarel.browser.database.iab_mappings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.browser.database.BaseDatabase;

public class IABMappingsDatabase extends BaseDatabase {
    private static final String TAG = IABMappingsDatabase.class.getSimpleName();

    private static volatile IABMappingsDatabase instance;
    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock keep
     * construction to one instance even if threads race. The context passed on later calls is
     * ignored.
     */
    public static IABMappingsDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (IABMappingsDatabase.class) {
                if (instance == null) {
                    instance = new IABMappingsDatabase(context);
                }
            }
        }

        return instance;
    }

    private IABMappingsDatabaseHelper dbHelper;

    private IABMappingsDatabase(Context context) {
        dbHelper = new IABMappingsDatabaseHelper(context);
    }

    public String getMappingForDomainBlocking(String domain) {
        verifyThread();

        // Returned unchanged when no row matches, so an unknown domain yields an empty string
        // rather than null.
        String category = "";
        Cursor c = dbHelper.getReadableDatabase().query(
                IABMappingsDatabaseHelper.IABMappingsTable.TABLE_NAME,
                IABMappingsDatabaseHelper.IABMappingsTable.projection(),
                IABMappingsDatabaseHelper.IABMappingsTable.COLUMN_NAME_DOMAIN + " = ?",
                new String[]{domain},
                null,
                null,
                null,
                null
        );

        try {
            c.moveToFirst();
            // Domain is the primary key, so at most one row matches; if there were several, the
            // loop would keep the last row's category.
            while (!c.isAfterLast()) {
                category = c.getString(c.getColumnIndex(IABMappingsDatabaseHelper.IABMappingsTable.COLUMN_NAME_CATEGORY));
                c.moveToNext();
            }
        } finally {
            c.close();
        }
        return category;
    }

    public void recordMappingBlocking(String domain, String category) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        recordMappingBlocking(domain, category, db);
    }


    private void recordMappingBlocking(String domain, String category, SQLiteDatabase db) {
        verifyThread();
        ContentValues values = new ContentValues();

        values.put(IABMappingsDatabaseHelper.IABMappingsTable.COLUMN_NAME_DOMAIN, domain);
        values.put(IABMappingsDatabaseHelper.IABMappingsTable.COLUMN_NAME_CATEGORY, category);

        // CONFLICT_REPLACE makes this an upsert: recording ("a.com", "news") and then ("a.com",
        // "sports") leaves one row whose category is sports.
        db.insertWithOnConflict(
                IABMappingsDatabaseHelper.IABMappingsTable.TABLE_NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );
    }
}
