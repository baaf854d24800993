/*
 * Supplies the link collection database's name, version and schema to the base helper, taking the
 * application context from Chromium's ContextUtils so that the constructor needs no arguments.
 * getMigration maps a version number to a Migration: version 1 creates the popular_sites table
 * keyed by URL and can drop it again. PopularSitesTable is package-private and holds the table and
 * column names that the database class uses for writes and reads.
 */
package com.alrarel.browser.database.linkcollection;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

import org.chromium.base.ContextUtils;

/**
 * Database helper for link collection data.
 */
public class LinkCollectionDatabaseHelper extends BaseDatabaseHelper {
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "alrarel_link_collection";

    public LinkCollectionDatabaseHelper() {
        super(ContextUtils.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    protected int getDatabaseVersion() {
        return DB_VERSION;
    }

    @Override
    protected Migration getMigration(int oldVersion) {
        // Builds a fresh Migration object on each call; any version other than 1 falls through to
        // null.
        switch (oldVersion) {
            case 1:
                return new Migration() {

                    @Override
                    public void apply(SQLiteDatabase database) {
                        // IF NOT EXISTS lets the statement run without failing against a database
                        // that already has the table.
                        String createTable = "CREATE TABLE IF NOT EXISTS " + PopularSitesTable.TABLE_NAME + " (" +
                                PopularSitesTable.COLUMN_NAME_URL + " TEXT PRIMARY KEY, " +
                                PopularSitesTable.COLUMN_NAME_TIMESTAMP + " INTEGER, " +
                                PopularSitesTable.COLUMN_NAME_TITLE + " TEXT, " +
                                PopularSitesTable.COLUMN_NAME_NAME + " TEXT, " +
                                PopularSitesTable.COLUMN_NAME_ICON_URL +  " TEXT " +
                                " )";
                        database.execSQL(createTable);
                    }

                    @Override
                    public void rollback(SQLiteDatabase database) {
                        database.execSQL("DROP TABLE " + PopularSitesTable.TABLE_NAME);
                    }
                };
        }

        return null;
    }

    abstract static class PopularSitesTable implements BaseColumns {
        static final String TABLE_NAME = "popular_sites";
        static final String COLUMN_NAME_TITLE = "title";
        static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        static final String COLUMN_NAME_URL = "url";
        static final String COLUMN_NAME_ICON_URL = "icon_url";
        static final String COLUMN_NAME_NAME = "name";

        public static String[] projection() {
            // Lists title as well as the columns the reader uses. The order does not matter to
            // callers, because they look columns up by name.
            return new String[] {
                    COLUMN_NAME_TIMESTAMP,
                    COLUMN_NAME_TITLE,
                    COLUMN_NAME_URL,
                    COLUMN_NAME_NAME,
                    COLUMN_NAME_ICON_URL
            };
        }
    }
}
