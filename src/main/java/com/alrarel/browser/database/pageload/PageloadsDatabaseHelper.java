/*
 * Describes the page load database for the base helper: its name, version 1, and a static
 * SparseArray of migrations keyed by version. The only entry, under 1, creates the pageloads table
 * and can drop it, and getMigration looks the given version up in that array. PageloadTable holds
 * the table and column names that the database class uses for writes and reads.
 */
package com.alrarel.browser.database.pageload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

public class PageloadsDatabaseHelper extends BaseDatabaseHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "alrarel_pageloads";

    private static final SparseArray<Migration> migrations;
    static {
        migrations = new SparseArray<>();

        migrations.put(1, new Migration() {
            @Override
            public void apply(SQLiteDatabase database) {
                // Declaring timestamp INTEGER PRIMARY KEY makes it SQLite's rowid alias, so each
                // timestamp can appear in only one row.
                String createTable = "CREATE TABLE " + PageloadTable.TABLE_NAME + " (" +
                        PageloadTable.COLUMN_NAME_TIMESTAMP + " INTEGER PRIMARY KEY, " +
                        PageloadTable.COLUMN_NAME_URL + " TEXT, " +
                        PageloadTable.COLUMN_NAME_FOREGROUND_SESSION_ID + " TEXT " +
                        " )";

                database.execSQL(createTable);
            }

            @Override
            public void rollback(SQLiteDatabase database) {
                database.execSQL("DROP TABLE " + PageloadTable.TABLE_NAME);
            }
        });
    }

    public PageloadsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    protected int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    protected Migration getMigration(int oldVersion) {
        // Any version without an entry yields null, as SparseArray.get returns null for a missing
        // key.
        return migrations.get(oldVersion);
    }

    public static abstract class PageloadTable implements BaseColumns {
        public static final String TABLE_NAME = "pageloads";

        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_FOREGROUND_SESSION_ID = "foreground_session_id";

        public static String[] projection() {
            return new String[] {
                    COLUMN_NAME_TIMESTAMP,
                    COLUMN_NAME_URL,
                    COLUMN_NAME_FOREGROUND_SESSION_ID
            };
        }
    }
}
