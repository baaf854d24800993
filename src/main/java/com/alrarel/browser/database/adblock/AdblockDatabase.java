/*
 * Stores a set of whitelisted domains in a single-table SQLite database and exposes it through one
 * process-wide instance. Writes run synchronously on the caller's thread. Reads either block or
 * are dispatched to the shared database thread with a continuation. All of them share the one
 * helper built from the first Context passed to getInstance.
 */
package com.alrarel.browser.database.adblock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.browser.database.BaseDatabase;
import com.alrarel.browser.database.DatabaseTask;
import com.alrarel.browser.utilities.Continuation;

import java.util.HashSet;
import java.util.Set;

public class AdblockDatabase extends BaseDatabase {
    private static final String TAG = AdblockDatabase.class.getSimpleName();

    private AdblockDatabaseHelper dbHelper;

    private static volatile AdblockDatabase instance;

    /**
     * Double-checked creation on the volatile field. The Context from the first call is the one
     * kept, and later ones are ignored.
     */
    public static AdblockDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AdblockDatabase.class) {
                if (instance == null) {
                    instance = new AdblockDatabase(context);
                }
            }
        }
        return instance;
    }

    private AdblockDatabase(Context context) {
        dbHelper = new AdblockDatabaseHelper(context);
    }

    public void addWhitelistedDomain(final String domain) {
        addWhitelistedDomainImpl(dbHelper.getWritableDatabase(), domain);
    }

    /**
     * Deletes every row and inserts the new list inside one transaction, so the replacement
     * commits only once setTransactionSuccessful is reached. An empty array leaves the table
     * empty.
     */
    public void setWhitelistedDomains(final String[] domains) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        db.delete(AdblockDatabaseHelper.Whitelist.TABLE_NAME, null, null);
        for (String domain : domains) {
            addWhitelistedDomainImpl(db, domain);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * A domain already stored replaces its row through the table's ON CONFLICT REPLACE clause, so
     * a duplicate never adds a second row.
     */
    private void addWhitelistedDomainImpl(SQLiteDatabase db, final String domain) {
        verifyThread();
        ContentValues values = new ContentValues();
        values.put(AdblockDatabaseHelper.Whitelist.COLUMN_NAME_DOMAIN_NAME, domain);
        db.insert(AdblockDatabaseHelper.Whitelist.TABLE_NAME, null, values);
    }

    public void getWhitelistedDomains(final Continuation<Set<String>> continuation) {
        dispatchTask(new DatabaseTask<Set<String>>() {
            @Override
            public Set<String> query() {
                return getWhitelistedDomains();
            }
        }, continuation);
    }

    /**
     * Builds a HashSet, so the order of the rows is not kept.
     */
    public Set<String> getWhitelistedDomains() {
        verifyThread();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Set<String> domains = new HashSet<String>();
        Cursor cursor = db.query(AdblockDatabaseHelper.Whitelist.TABLE_NAME,
                AdblockDatabaseHelper.Whitelist.projection(),
                null, null, null, null, null
        );

        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                domains.add(cursor.getString(cursor.getColumnIndex(AdblockDatabaseHelper.Whitelist.COLUMN_NAME_DOMAIN_NAME)));
            }
        } finally {
            cursor.close();
        }
        return domains;
    }
}
