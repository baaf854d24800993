/*
 * Defines the shortcuts table and the steps that move its schema between versions, for
 * BaseDatabaseHelper to apply. Migrations are kept in a SparseArray keyed by version; getMigration
 * returns the entry for a number, or null if none is registered. Version 1 creates the table with
 * nine columns and version 2 adds prepopulate and locus. Each step has a rollback that undoes it,
 * and ShortcutsTable holds the names that the queries in ShortcutsDatabase use.
 */
package com.alrarel.browser.database.shortcuts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

/**
 * The schema/versions for the shortcuts database.
 */


public class ShortcutsDatabaseHelper extends BaseDatabaseHelper {
    private static final SparseArray<Migration> migrations = new SparseArray<Migration>();

    public static final String DATABASE_NAME = "ShortcutsDatabase";
    /**
     * Kept equal to the highest key in migrations, which is 2.
     */
    public static final int DATABASE_VERSION = 2;

    static {
        migrations.put(1, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                // Id is the primary key, which lets the upsert in ShortcutsDatabase replace a row
                // with the same id instead of adding a second one.
                final String SQL_CREATE_TABLE =
                        "CREATE TABLE " + ShortcutsTable.TABLE_NAME + " (" +
                                ShortcutsTable.COLUMN_NAME_ID + " TEXT PRIMARY KEY, " +
                                ShortcutsTable.COLUMN_NAME_TITLE + " TEXT, " +
                                ShortcutsTable.COLUMN_NAME_DESCRIPTION + " TEXT, " +
                                ShortcutsTable.COLUMN_NAME_SHORTCUT_URL + " TEXT, " +
                                ShortcutsTable.COLUMN_NAME_ICON_URL + " TEXT, " +
                                ShortcutsTable.COLUMN_NAME_CATEGORY + " TEXT, " +
                                ShortcutsTable.COLUMN_NAME_SAVED + " INTEGER, " +
                                ShortcutsTable.COLUMN_NAME_POSITION + " INTEGER, " +
                                ShortcutsTable.COLUMN_NAME_UPDATED + " INTEGER  )";

                db.execSQL(SQL_CREATE_TABLE);
            }

            @Override
            public void rollback(SQLiteDatabase db) {
                // IF EXISTS lets this rollback run even when the table was never created.
                db.execSQL("DROP TABLE IF EXISTS " + ShortcutsTable.TABLE_NAME);
            }
        });

        migrations.put(2, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                // ADD COLUMN leaves rows that already exist with NULL in the new columns until
                // they are rewritten. A NULL locus sorts first when reads order by locus.
                db.execSQL("ALTER TABLE " + ShortcutsTable.TABLE_NAME + " ADD COLUMN " + ShortcutsTable.COLUMN_NAME_PREPOPULATE + " BOOLEAN");
                db.execSQL("ALTER TABLE " + ShortcutsTable.TABLE_NAME + " ADD COLUMN " + ShortcutsTable.COLUMN_NAME_LOCUS + " INTEGER");
            }

            @Override
            public void rollback(SQLiteDatabase db) {
                // Rebuilds the table without the two added columns in four steps: create a copy
                // holding only the version 1 columns, copy the rows, drop the original, then
                // rename the copy. The order matters, since dropping first would lose the rows and
                // renaming first would clash with the existing name.
                final String SQL_CREATE_TABLE =
                        "CREATE TABLE " + ShortcutsTable.TABLE_NAME + "_temp (" +
                                ShortcutsTable.COLUMN_NAME_ID + " TEXT PRIMARY KEY, " +
                                ShortcutsTable.COLUMN_NAME_TITLE + " TEXT, " +
                                ShortcutsTable.COLUMN_NAME_DESCRIPTION + " TEXT, " +
                                ShortcutsTable.COLUMN_NAME_SHORTCUT_URL + " TEXT, " +
                                ShortcutsTable.COLUMN_NAME_ICON_URL + " TEXT, " +
                                ShortcutsTable.COLUMN_NAME_CATEGORY + " TEXT, " +
                                ShortcutsTable.COLUMN_NAME_SAVED + " INTEGER, " +
                                ShortcutsTable.COLUMN_NAME_POSITION + " INTEGER, " +
                                ShortcutsTable.COLUMN_NAME_UPDATED + " INTEGER  )";
                db.execSQL(SQL_CREATE_TABLE);

                // The SELECT lists the nine columns in the same order as the new table, because
                // INSERT without a column list fills columns by position. Values in prepopulate
                // and locus are discarded.
                final String INSERT_INTO_TABLE =
                        "INSERT INTO " +
                                ShortcutsTable.TABLE_NAME + "_temp " +
                                "SELECT " +
                                ShortcutsTable.COLUMN_NAME_ID + ", " +
                                ShortcutsTable.COLUMN_NAME_TITLE + ", " +
                                ShortcutsTable.COLUMN_NAME_DESCRIPTION + ", " +
                                ShortcutsTable.COLUMN_NAME_SHORTCUT_URL + ", " +
                                ShortcutsTable.COLUMN_NAME_ICON_URL + ", " +
                                ShortcutsTable.COLUMN_NAME_CATEGORY + ", " +
                                ShortcutsTable.COLUMN_NAME_SAVED + ", " +
                                ShortcutsTable.COLUMN_NAME_POSITION + ", " +
                                ShortcutsTable.COLUMN_NAME_UPDATED +
                                " FROM " + ShortcutsTable.TABLE_NAME;
                db.execSQL(INSERT_INTO_TABLE);

                final String DROP_TABLE = "DROP TABLE " + ShortcutsTable.TABLE_NAME;
                db.execSQL(DROP_TABLE);

                final String RENAME_TEMP_TABLE = "ALTER TABLE " + ShortcutsTable.TABLE_NAME + "_temp RENAME TO " + ShortcutsTable.TABLE_NAME;
                db.execSQL(RENAME_TEMP_TABLE);
            }
        });
    }


    public ShortcutsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //region Database version handling
    @Override
    protected int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    protected Migration getMigration(int versionNumber) {
        return migrations.get(versionNumber);
    }
    //endregion

    //region Schema
    public static abstract class ShortcutsTable implements BaseColumns {
        public static final String TABLE_NAME = "shortcuts";

        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_SHORTCUT_URL = "shortcut_url";
        public static final String COLUMN_NAME_ICON_URL = "icon_url";
        public static final String COLUMN_NAME_CATEGORY = "category";
        public static final String COLUMN_NAME_SAVED = "saved";
        public static final String COLUMN_NAME_POSITION = "position";
        public static final String COLUMN_NAME_UPDATED = "updated";
        public static final String COLUMN_NAME_PREPOPULATE = "prepopulate";
        public static final String COLUMN_NAME_LOCUS = "locus";

        /**
         * Lists all eleven columns, including id, position and updated, which cursorToShortcut
         * does not read.
         */
        public static String[] projection() {
            return new String[] {
                    COLUMN_NAME_ID,
                    COLUMN_NAME_TITLE,
                    COLUMN_NAME_DESCRIPTION,
                    COLUMN_NAME_SHORTCUT_URL,
                    COLUMN_NAME_ICON_URL,
                    COLUMN_NAME_CATEGORY,
                    COLUMN_NAME_SAVED,
                    COLUMN_NAME_POSITION,
                    COLUMN_NAME_UPDATED,
                    COLUMN_NAME_PREPOPULATE,
                    COLUMN_NAME_LOCUS
            };
        }
    }
    //endregion
}
