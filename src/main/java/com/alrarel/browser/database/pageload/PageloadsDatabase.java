/*
 * Records page loads in SQLite, each a URL, a foreground session id and a timestamp, and reads
 * them back as Pageload objects through one lazily created shared instance. The two non-blocking
 * record methods wrap the blocking ones in a DatabaseTask, which they pass with the caller's
 * continuation to the base class's dispatchTask. Single and batch writes share one private insert,
 * and the batch runs inside a transaction. Rows can be pruned by timestamp and listed oldest
 * first, up to a limit.
 */
package com.alrarel.browser.database.pageload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.browser.database.BaseDatabase;
import com.alrarel.browser.database.DatabaseTask;
import com.alrarel.browser.models.pageload.Pageload;
import com.alrarel.browser.utilities.Continuation;

import java.util.ArrayList;
import java.util.List;

public class PageloadsDatabase extends BaseDatabase {

    private static final String TAG = PageloadsDatabase.class.getSimpleName();

    private static volatile PageloadsDatabase instance;

    /**
     * Double-checked locking on the volatile field. The context from the first call builds the
     * helper, and contexts passed on later calls are ignored.
     */
    public static PageloadsDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PageloadsDatabase.class) {
                if (instance == null) {
                    instance = new PageloadsDatabase(context);
                }
            }
        }

        return instance;
    }

    private PageloadsDatabaseHelper dbHelper;

    private PageloadsDatabase(Context context) {
        dbHelper = new PageloadsDatabaseHelper(context);
    }

    public void recordPageload(final Pageload pageload, Continuation<Void> continuation) {
        // Continuation<Void> carries no value, so the task returns null after the blocking write.
        dispatchTask(new DatabaseTask<Void>() {
            @Override
            public Void query() {
                recordPageloadBlocking(pageload);
                return null;
            }
        }, continuation);
    }

    public void recordPageloads(final Iterable<Pageload> pageloads, Continuation<Void> continuation) {
        dispatchTask(new DatabaseTask<Void>() {
            @Override
            public Void query() {
                recordPageloadsBlocking(pageloads);
                return null;
            }
        }, continuation);
    }

    public void recordPageloadBlocking(Pageload pageload) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        recordPageloadBlocking(db, pageload);
    }

    public void recordPageloadsBlocking(Iterable<Pageload> pageloads) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Grouping the inserts in one transaction commits them together at endTransaction, which
        // commits only because setTransactionSuccessful is called first.
        db.beginTransaction();

        for (Pageload pageload : pageloads) {
            recordPageloadBlocking(db, pageload);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Timestamp is the table's integer primary key, so a second pageload with the same timestamp
     * conflicts; plain insert then returns -1 and that row is not stored.
     */
    private void recordPageloadBlocking(SQLiteDatabase db, Pageload pageload) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PageloadsDatabaseHelper.PageloadTable.COLUMN_NAME_URL, pageload.getUrl());
        contentValues.put(PageloadsDatabaseHelper.PageloadTable.COLUMN_NAME_FOREGROUND_SESSION_ID, pageload.getForegroundSessionID());
        contentValues.put(PageloadsDatabaseHelper.PageloadTable.COLUMN_NAME_TIMESTAMP, pageload.getTimestamp());

        db.insert(PageloadsDatabaseHelper.PageloadTable.TABLE_NAME, null, contentValues);
    }

    public void deleteBeforeTimestampBlocking(long timestamp) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The comparison is inclusive: a cutoff of 1000 removes rows stamped 1000 as well as all
        // earlier ones.
        db.delete(PageloadsDatabaseHelper.PageloadTable.TABLE_NAME,
                PageloadsDatabaseHelper.PageloadTable.COLUMN_NAME_TIMESTAMP + " <= ?",
                new String[]{String.valueOf(timestamp)});
    }

    public List<Pageload> getAllPageloadsBlocking(int limit) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<Pageload> pageloads = new ArrayList<Pageload>();
        // Ascending timestamp order with the limit passed as text means a limit of 50 returns the
        // 50 oldest page loads.
        Cursor pc = db.query(PageloadsDatabaseHelper.PageloadTable.TABLE_NAME,
                PageloadsDatabaseHelper.PageloadTable.projection(),
                null,
                null,
                null,
                null,
                PageloadsDatabaseHelper.PageloadTable.COLUMN_NAME_TIMESTAMP,
                String.valueOf(limit));

        try {
            pc.moveToFirst();
            while (!pc.isAfterLast()) {
                pageloads.add(new Pageload(
                        pc.getString(pc.getColumnIndex(PageloadsDatabaseHelper.PageloadTable.COLUMN_NAME_URL)),
                        pc.getLong(pc.getColumnIndex(PageloadsDatabaseHelper.PageloadTable.COLUMN_NAME_TIMESTAMP)),
                        pc.getString(pc.getColumnIndex(PageloadsDatabaseHelper.PageloadTable.COLUMN_NAME_FOREGROUND_SESSION_ID))
                ));
                pc.moveToNext();
            }
        } finally {
            pc.close();
        }

        return pageloads;
    }

}
