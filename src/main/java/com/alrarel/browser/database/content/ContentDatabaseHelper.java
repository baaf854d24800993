/*
 * Defines the feed-entry table and registers its creation as migration 1, so the base helper
 * builds it on first open and drops it on a rollback below version 1. ContentEntryTable holds the
 * table and column names shared by the schema, the inserts and the queries in ContentDatabase. Its
 * projection lists every column those reads map into an entry.
 */
package com.alrarel.browser.database.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

public class ContentDatabaseHelper extends BaseDatabaseHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "alrarel_content";

    /**
     * Keyed by version number. Raising DATABASE_VERSION needs an entry for each new number,
     * because getMigration returns null for a missing key and the base helper throws on it.
     */
    private final static SparseArray<Migration> migrations = new SparseArray<Migration>();
    static {
        migrations.put(1, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                // uuid is the primary key without a conflict clause, so a second insert of the
                // same uuid is rejected. published_at is an INTEGER holding the times the queries
                // compare and bucket by.
                db.execSQL(new StringBuilder()
                                .append("CREATE TABLE " + ContentDatabaseHelper.ContentEntryTable.TABLE_NAME)
                                .append(" (")
                                .append(
                                        ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_UUID + " TEXT PRIMARY KEY, " +
                                        ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_TAG + " TEXT, " +
                                        ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_FEED_UUID + " TEXT, " +
                                        ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_TITLE + " TEXT, " +
                                        ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_SUMMARY + " TEXT, " +
                                        ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_IMAGE + " TEXT, " +
                                        ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_PUBLISHED_AT + " INTEGER, " +
                                        ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_LINK + " TEXT, " +
                                        ContentDatabaseHelper.ContentEntryTable.COLUMN_NAME_SOURCE + " TEXT "
                                )
                                .append(" )")
                                .toString()
                );
            }

            @Override
            public void rollback(SQLiteDatabase db) {
                // Drops the whole table, losing all stored entries.
                db.execSQL("DROP TABLE " + ContentEntryTable.TABLE_NAME);
            }
        });
    }

    public ContentDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    protected int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    protected Migration getMigration(int version) {
        return migrations.get(version);
    }

    /**
     * These names must match the schema built in migration 1. Changing one without a new migration
     * leaves queries naming a column the stored table lacks.
     */
    public abstract static class ContentEntryTable implements BaseColumns {
        public static final String TABLE_NAME = "rss_entry";

        public static final String COLUMN_NAME_UUID = "uuid";
        public static final String COLUMN_NAME_TAG = "tag";
        public static final String COLUMN_NAME_FEED_UUID = "feed_uuid";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_SUMMARY = "summary";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_PUBLISHED_AT = "published_at";
        public static final String COLUMN_NAME_LINK = "link";
        public static final String COLUMN_NAME_SOURCE = "source";

        /**
         * Returns a new array on each call, naming all nine columns. cursorToContentFeedEntry
         * reads every one of them by name.
         */
        public static String[] projection() {
            return new String[] {
                    COLUMN_NAME_TAG,
                    COLUMN_NAME_FEED_UUID,
                    COLUMN_NAME_UUID,
                    COLUMN_NAME_TITLE,
                    COLUMN_NAME_SUMMARY,
                    COLUMN_NAME_IMAGE,
                    COLUMN_NAME_PUBLISHED_AT,
                    COLUMN_NAME_LINK,
                    COLUMN_NAME_SOURCE
            };
        }
    }
}
