/*
 * Keeps feed entries in a local SQLite table and serves them back either grouped by tag for the
 * last day or paged per tag by publish time. Each operation has a blocking form that does the work
 * on the calling thread. Most also have an asynchronous form that wraps it in a DatabaseTask for
 * the shared database thread and reports through a continuation. All forms share one process-wide
 * instance and its helper, and every row read goes through one cursor-to-entry mapper.
 */
package com.alrarel.browser.database.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.database.BaseDatabase;
import com.alrarel.browser.database.DatabaseTask;
import com.alrarel.browser.models.content.ContentFeedEntry;
import com.alrarel.browser.utilities.Continuation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ContentDatabase extends BaseDatabase {
    private static final String TAG = ContentDatabase.class.getSimpleName();

    /**
     * Row cap used when getEntriesForTag is called without an explicit limit.
     */
    private static final int DEFAULT_ENTRY_QUERY_LIMIT = 5;

    private ContentDatabaseHelper dbHelper;

    private static volatile ContentDatabase instance;

    /**
     * Double-checked creation on the volatile field. Only the Context from the first call is used
     * to build the helper.
     */
    public static ContentDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ContentDatabase.class) {
                if (instance == null) {
                    instance = new ContentDatabase(context);
                }
            }
        }
        return instance;
    }

    private ContentDatabase(Context context) {
        dbHelper = new ContentDatabaseHelper(context);
    }

    /**
     * The Void continuation is handed null once the insert has run.
     */
    public void recordFeedEntry(final ContentFeedEntry entry, final Continuation<Void> continuation) {
        dispatchTask(new DatabaseTask<Void>() {
            @Override
            public Void query() {
                recordFeedEntryBlocking(entry);
                return null;
            }
        }, continuation);
    }

    public void recordFeedEntries(final Collection<ContentFeedEntry> entries, final Continuation<Void> continuation) {
        dispatchTask(new DatabaseTask<Void>() {
            @Override
            public Void query() {
                recordFeedEntriesBlocking(entries);
                return null;
            }
        }, continuation);
    }

    public void getEntriesForTag(final String tag, final Continuation<List<ContentFeedEntry>> continuation) {
        dispatchTask(new DatabaseTask<List<ContentFeedEntry>>() {
            @Override
            public List<ContentFeedEntry> query() {
                return getEntriesForTagBlocking(tag);
            }
        }, continuation);
    }

    /**
     * before is an exclusive upper bound on published_at, and limit caps the rows returned.
     */
    public void getEntriesForTag(final String tag, final long before, final long limit, final Continuation<List<ContentFeedEntry>> continuation) {
        dispatchTask(new DatabaseTask<List<ContentFeedEntry>>() {
            @Override
            public List<ContentFeedEntry> query() {
                return getEntriesForTagBlocking(tag, before, limit);
            }
        }, continuation);
    }

    /**
     * Returns entries published within 86,400,000 (24 × 60 × 60 × 1000) before the Clock time,
     * grouped by tag. Each list keeps the cursor order, so newer hour buckets come first and rows
     * within one bucket are in random order. The order of tags in the HashMap is not defined.
     */
    public HashMap<String, List<ContentFeedEntry>> getEntriesBlocking() {
        verifyThread();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Bucket example: published_at 7,250,000 gives 7,250,000 % 3,600,000 = 50,000, so it sorts
        // under 7,200,000 together with every other row in that span.
        Cursor cursor = db.query(ContentDatabaseHelper.ContentEntryTable.TABLE_NAME,
                ContentDatabaseHelper.ContentEntryTable.projection(),
                "published_at >= ?",
                new String[]{String.valueOf(Clock.getInstance().getTime() - 86400000L)},
                null,
                null,
                // Newest hour buckets first, shuffled within each hour
                "published_at - (published_at % 3600000) DESC, RANDOM()",
                null);

        // A list is created the first time a tag appears, then filled in cursor order.
        HashMap<String, List<ContentFeedEntry>> grouping = new HashMap<>();
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String tag = cursor.getString(cursor.getColumnIndex(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_TAG));
                if (!grouping.containsKey(tag)) {
                    grouping.put(tag, new ArrayList<ContentFeedEntry>());
                }
                grouping.get(tag).add(cursorToContentFeedEntry(cursor));
            }
        } finally {
            cursor.close();
        }
        return grouping;
    }

    /**
     * Looks up each column by name, so the projection's order (tag first) need not match the
     * constructor's argument order.
     */
    private ContentFeedEntry cursorToContentFeedEntry(Cursor cursor) {
        ContentFeedEntry entry = new ContentFeedEntry(
                cursor.getString(cursor.getColumnIndex(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_UUID)),
                cursor.getString(cursor.getColumnIndex(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_TAG)),
                cursor.getString(cursor.getColumnIndex(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_FEED_UUID)),
                cursor.getString(cursor.getColumnIndex(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_TITLE)),
                cursor.getString(cursor.getColumnIndex(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_SUMMARY)),
                cursor.getString(cursor.getColumnIndex(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_IMAGE)),
                cursor.getLong(cursor.getColumnIndex(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_PUBLISHED_AT)),
                cursor.getString(cursor.getColumnIndex(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_LINK)),
                cursor.getString(cursor.getColumnIndex(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_SOURCE))
        );
        return entry;
    }

    /**
     * Fetches the newest DEFAULT_ENTRY_QUERY_LIMIT entries for the tag published before the
     * current Clock time.
     */
    public List<ContentFeedEntry> getEntriesForTagBlocking(final String tag) {
        return getEntriesForTagBlocking(tag, Clock.getInstance().getTime(), DEFAULT_ENTRY_QUERY_LIMIT);
    }

    /**
     * Returns up to limit entries with the tag and a published_at strictly below before, newest
     * first. To page, pass the oldest published_at of the previous page as the next before.
     */
    public List<ContentFeedEntry> getEntriesForTagBlocking(final String tag, final long before, final long limit) {
        verifyThread();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<ContentFeedEntry> entries = new ArrayList<>();
        Cursor cursor = db.query(ContentDatabaseHelper.ContentEntryTable.TABLE_NAME,
                ContentDatabaseHelper.ContentEntryTable.projection(),
                ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_TAG + " = ? AND " +
                ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_PUBLISHED_AT + " < ?",
                new String[]{tag, String.valueOf(before)},
                null,
                null,
                ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_PUBLISHED_AT + " DESC",
                String.valueOf(limit));

        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                entries.add(cursorToContentFeedEntry(cursor));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    public void recordFeedEntryBlocking(final ContentFeedEntry entry) {
        recordFeedEntryBlocking(entry, dbHelper.getWritableDatabase());
    }

    /**
     * Each insert commits on its own with no enclosing transaction, so a failure part way leaves
     * the earlier rows stored.
     */
    public void recordFeedEntriesBlocking(final Collection<ContentFeedEntry> entries) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (ContentFeedEntry entry : entries) {
            recordFeedEntryBlocking(entry, db);
        }
    }

    /**
     * uuid is the table's primary key with no conflict clause. An entry whose uuid is already
     * stored is not written, and the stored row stays as it was.
     */
    private void recordFeedEntryBlocking(final ContentFeedEntry entry, final SQLiteDatabase db) {
        verifyThread();

        ContentValues values = new ContentValues();
        values.put(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_UUID, entry.getUuid());
        values.put(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_TAG, entry.getTag());
        values.put(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_FEED_UUID, entry.getFeedUuid());
        values.put(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_TITLE, entry.getTitle());
        values.put(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_SUMMARY, entry.getSummary());
        values.put(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_IMAGE, entry.getImage());
        values.put(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_PUBLISHED_AT, entry.getPublishedAt());
        values.put(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_LINK, entry.getLink());
        values.put(ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_SOURCE, entry.getSource());
        db.insert(ContentDatabaseHelper.ContentEntryTable.TABLE_NAME, null, values);
    }

    /**
     * Replaces all stored entries with the given ones in a single transaction.
     */
    public void replaceFeedEntriesBlocking(final Collection<List<ContentFeedEntry>> newFeedEntries) {
        verifyThread();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete and every insert commit together only once setTransactionSuccessful is
        // reached. An empty collection leaves the table empty.
        db.beginTransaction();
        db.delete(ContentDatabaseHelper.ContentEntryTable.TABLE_NAME, null, null);

        for (List<ContentFeedEntry> subset : newFeedEntries) {
            for (ContentFeedEntry entry : subset) {
                recordFeedEntryBlocking(entry, db);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
