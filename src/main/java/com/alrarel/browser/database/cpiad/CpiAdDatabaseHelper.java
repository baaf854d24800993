/*
 * Defines the cpi_ads table schema and supplies it, by version, to BaseDatabaseHelper. A static
 * SparseArray maps each database version to a Migration that creates or drops the table, and
 * getMigration hands these out by version number; only version 1 is registered, matching
 * DATABASE_VERSION.
 */
package com.alrarel.browser.database.cpiad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

public class CpiAdDatabaseHelper extends BaseDatabaseHelper {

    private static final SparseArray<Migration> migrations = new SparseArray<Migration>();

    public static final String DATABASE_NAME = "CpiAdDatabase";
    public static final int DATABASE_VERSION = 1;

    /**
     * Table and column names shared by the CREATE statement here and the queries in CpiAdDatabase;
     * the _ID name from BaseColumns is not one of the created columns.
     */
    public static abstract class CPIAdTable implements BaseColumns  {
        public static final String TABLE_NAME = "cpi_ads";
        public static final String COLUMN_NAME_APP_NAME = "app_name";
        public static final String COLUMN_NAME_PLAYSTORE_LINK= "playstore_link";
        public static final String COLUMN_NAME_PACKAGE_ID = "package_id";
        public static final String COLUMN_NAME_ICON_URL = "icon_url";
        public static final String COLUMN_NAME_ADDITIONAL_IMAGE_URL = "additional_image_url";
        public static final String COLUMN_NAME_COST = "cost";
        public static final String COLUMN_NAME_RATING = "rating";
        public static final String COLUMN_NAME_TRACKING_LINK = "tracking_link";
        public static final String COLUMN_NAME_PLACEMENT = "placement";

        /**
         * Returns a new array on each call, so a caller changing it does not affect later queries.
         */
        public static String[] projection() {
            return new String[]{
                    COLUMN_NAME_APP_NAME,
                    COLUMN_NAME_PLAYSTORE_LINK,
                    COLUMN_NAME_PACKAGE_ID,
                    COLUMN_NAME_ICON_URL,
                    COLUMN_NAME_ADDITIONAL_IMAGE_URL,
                    COLUMN_NAME_COST,
                    COLUMN_NAME_RATING,
                    COLUMN_NAME_TRACKING_LINK,
                    COLUMN_NAME_PLACEMENT
            };
        }
    }

    /**
     * Passes DATABASE_VERSION to the superclass; getDatabaseVersion returns the same constant so
     * the two stay in step.
     */
    public CpiAdDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    protected int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    static {
        // The static block runs when the class loads, so this migration is registered before any
        // helper can ask for it. All nine columns are TEXT with no key, so duplicate ads are
        // stored as separate rows.
        migrations.put(1, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + CPIAdTable.TABLE_NAME + " (" +
                        CPIAdTable.COLUMN_NAME_APP_NAME + " TEXT, " +
                        CPIAdTable.COLUMN_NAME_PLAYSTORE_LINK + " TEXT, " +
                        CPIAdTable.COLUMN_NAME_PACKAGE_ID + " TEXT, " +
                        CPIAdTable.COLUMN_NAME_ICON_URL + " TEXT, " +
                        CPIAdTable.COLUMN_NAME_ADDITIONAL_IMAGE_URL + " TEXT, " +
                        CPIAdTable.COLUMN_NAME_COST + " TEXT, " +
                        CPIAdTable.COLUMN_NAME_RATING + " TEXT, " +
                        CPIAdTable.COLUMN_NAME_TRACKING_LINK + " TEXT, " +
                        CPIAdTable.COLUMN_NAME_PLACEMENT + " TEXT " +
                        " )");

            }

            @Override
            public void rollback(SQLiteDatabase db) {
                // IF EXISTS keeps rollback from failing when the table was never created.
                db.execSQL("DROP TABLE IF EXISTS " + CPIAdTable.TABLE_NAME);
            }
        });
    }

    /**
     * SparseArray.get returns null for a version with no registered migration, so raising
     * DATABASE_VERSION needs a matching put in the static block.
     */
    @Override
    protected Migration getMigration(int newVersion) {
        return migrations.get(newVersion);
    }
}
