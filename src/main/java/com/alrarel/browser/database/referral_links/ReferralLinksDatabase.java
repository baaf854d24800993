/*
 * Keeps a pool of referral link strings in a SQLite table and hands them out one at a time. A
 * single shared instance wraps one ReferralLinksDatabaseHelper. Callers add links in batches with
 * recordReferralLinks, check the row count with getReferralLinksPoolSize, and take a link with
 * consumeReferralLinkBlocking, which reads one row and deletes it in the same transaction. Each
 * public method calls verifyThread before it opens the database.
 */
package com.alrarel.browser.database.referral_links;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.browser.database.BaseDatabase;
import com.ralvonix.ewallet.sdk.utility.Optional;

/**
 * Blocks the calling thread and doesn't report failures.
 */
public class ReferralLinksDatabase extends BaseDatabase {

    private static final String TAG = ReferralLinksDatabase.class.getSimpleName();

    /**
     * Volatile so that a thread which sees a non-null value in the unlocked check also sees the
     * fully built instance.
     */
    private static volatile ReferralLinksDatabase instance;

    /**
     * Only the first call's context builds the helper; later calls get the same instance whatever
     * context they pass.
     */
    public static ReferralLinksDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ReferralLinksDatabase.class) {
                if (instance == null) { //double-checked locking
                    instance = new ReferralLinksDatabase(context);
                }
            }
        }
        return instance;
    }

    private ReferralLinksDatabaseHelper dbHelper;

    private ReferralLinksDatabase(Context context) {
        dbHelper = new ReferralLinksDatabaseHelper(context);
    }

    public int getReferralLinksPoolSize(){
        verifyThread();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int result = (int) DatabaseUtils.queryNumEntries(db, ReferralLinksDatabaseHelper.ReferralLinks.TABLE_NAME);
        db.close();
        return result;
    }

    public void recordReferralLinks(Iterable<String> links) {
        verifyThread();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All inserts share one transaction, so the batch is committed together. A link already
        // stored is skipped by the table's ON CONFLICT IGNORE rule rather than failing. An empty
        // iterable commits an empty transaction.
        db.beginTransaction();
        for (String link : links) {
            recordLinkBlockingImpl(db, link);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void recordLinkBlockingImpl(SQLiteDatabase db, String link) {
        verifyThread();

        ContentValues values = new ContentValues();
        values.put(ReferralLinksDatabaseHelper.ReferralLinks.COLUMN_NAME_LINK, link);

        db.insert(
                ReferralLinksDatabaseHelper.ReferralLinks.TABLE_NAME,
                null,
                values);
    }

    /**
     * Will remove the first link in the pool.
     *
     * @return The first link in the pool if such a link exists, otherwise empty
     */
    public Optional<String> consumeReferralLinkBlocking() {
        verifyThread();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String result = null;
        db.beginTransaction();

        // An empty column array makes SQLiteDatabase select all columns, so the link column can be
        // read below. The limit "1" returns at most one row, and with no ordering clause SQLite
        // picks which row comes first.
        Cursor cursor = db.query(
                ReferralLinksDatabaseHelper.ReferralLinks.TABLE_NAME,
                new String[0],
                null,
                null,
                null,
                null,
                null,
                "1");
        try {
            cursor.moveToFirst();
            // On an empty table the cursor is already past the end, so result stays null, nothing
            // is deleted and an empty Optional is returned.
            if (!cursor.isAfterLast()) {
                result = cursor.getString(cursor.getColumnIndex(ReferralLinksDatabaseHelper.ReferralLinks.COLUMN_NAME_LINK));
            }
        } finally {
            cursor.close();
        }

        // The link is the primary key, so deleting by its value removes only the row just read,
        // inside the same transaction as the read.
        if (result != null) {
            db.delete(ReferralLinksDatabaseHelper.ReferralLinks.TABLE_NAME,
                    ReferralLinksDatabaseHelper.ReferralLinks.COLUMN_NAME_LINK + " = ? ",
                    new String[] { result });
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        return Optional.ofNullable(result);
    }
}
