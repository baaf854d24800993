package com.alrarel.browser.database.device_apps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

/**
 * Schema for the device apps store. getMigration(i) returns the migration registered under key i,
 * and the keys 1 and 2 line up with DATABASE_VERSION. Raising the version needs a matching new
 * key, or getMigration returns null for it.
 */
public class DeviceAppsDatabaseHelper extends BaseDatabaseHelper {
    private static final String TAG = DeviceAppsDatabaseHelper.class.getSimpleName();
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "DeviceApps";

    public abstract static class DeviceAppsTable implements BaseColumns {
        public static final String TABLE_NAME = "device_apps";
        public static final String COLUMN_NAME_PACKAGE_NAME = "package_name";
        /**
         * The SQL column names differ from the constant names: this one is "timestamp", and the
         * next is "foreground". Existing databases use these strings, so changing a value here
         * would point queries at columns that don't exist.
         */
        public static final String COLUMN_NAME_TIMESTAMP_DAY = "timestamp";
        public static final String COLUMN_NAME_TIME_IN_FOREGROUND = "foreground";
        public static final String COLUMN_NAME_TIME_IN_FOREGROUND_TIMESTAMP_START = "foreground_start";
        public static final String COLUMN_NAME_LAST_INSTALLED = "installed";
        public static final String COLUMN_NAME_TIMES_IN_FOREGROUND = "times_in_foreground";
        public static final String COLUMN_NAME_TIME_IN_FOREGROUND_FROM_EVENTS = "foreground_events";

        /**
         * Readers look columns up by name, so this array's order is not relied on when reading
         * rows.
         */
        @NonNull
        public static String[] getProjection() {
            return new String[] {
                    COLUMN_NAME_PACKAGE_NAME,
                    COLUMN_NAME_TIMESTAMP_DAY,
                    COLUMN_NAME_TIME_IN_FOREGROUND,
                    COLUMN_NAME_TIME_IN_FOREGROUND_TIMESTAMP_START,
                    COLUMN_NAME_LAST_INSTALLED,
                    COLUMN_NAME_TIMES_IN_FOREGROUND,
                    COLUMN_NAME_TIME_IN_FOREGROUND_FROM_EVENTS
            };
        }
    }

    /**
     * Keyed by schema version. Each entry has apply and rollback steps for that version.
     */
    private static final SparseArray<Migration> migrations = new SparseArray<>();

    static {
        migrations.put(1, new Migration() {
            @Override
            public void apply(@NonNull SQLiteDatabase db) {
                // Version-1 schema. Rows are keyed by (package name, day) as both the primary key
                // and the primary_unique constraint.
                final String deviceAppsCreateQuery = "CREATE TABLE " + DeviceAppsTable.TABLE_NAME + " ( " +
                        DeviceAppsTable.COLUMN_NAME_PACKAGE_NAME + " TEXT, " +
                        DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY + " INTEGER, " +
                        DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND + " INTEGER, " +
                        DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND_TIMESTAMP_START + " INTEGER, " +
                        DeviceAppsTable.COLUMN_NAME_LAST_INSTALLED + " INTEGER, " +
                        "PRIMARY KEY(" +
                        DeviceAppsTable.COLUMN_NAME_PACKAGE_NAME + ", " +
                        DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY +
                        "), " +
                        "CONSTRAINT primary_unique UNIQUE (" +
                        DeviceAppsTable.COLUMN_NAME_PACKAGE_NAME + ", " +
                        DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY +
                        ") ON CONFLICT REPLACE" +
                ")";

                // No column added here may carry the version-2 names, because migration 2 adds
                // them with ALTER TABLE.
                db.execSQL(deviceAppsCreateQuery);
            }

            @Override
            public void rollback(@NonNull SQLiteDatabase db) {
                // IF EXISTS lets this rollback run even when apply never created the table.
                final String deviceAppsDeleteQuery = "DROP TABLE IF EXISTS " + DeviceAppsTable.TABLE_NAME;
                db.execSQL(deviceAppsDeleteQuery);
            }
        });

        // Adds the two version-2 columns as nullable INTEGERs. Rows already present get NULL in
        // both.
        migrations.put(2, new Migration() {
            @Override
            public void apply(@NonNull SQLiteDatabase db) {
                final String deviceAppsAlterTableQuery1 = "ALTER TABLE " + DeviceAppsTable.TABLE_NAME +
                        " ADD COLUMN " + DeviceAppsTable.COLUMN_NAME_TIMES_IN_FOREGROUND + " INTEGER";

                final String deviceAppsAlterTableQuery2 = "ALTER TABLE " + DeviceAppsTable.TABLE_NAME +
                          " ADD COLUMN " + DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND_FROM_EVENTS + " INTEGER";

                db.execSQL(deviceAppsAlterTableQuery1);
                db.execSQL(deviceAppsAlterTableQuery2);
            }

            // Returns to the version-1 shape by rebuilding the table instead of dropping columns.
            // All rows keep their five original fields, and the two version-2 values are lost.
            @Override
            public void rollback(@NonNull SQLiteDatabase db) {
                // Must repeat the version-1 schema exactly, constraints included, so that applying
                // migration 2 again finds the same table.
                final String deviceAppsTempTableCreateQuery = "CREATE TABLE " + DeviceAppsTable.TABLE_NAME + "_temp ( " +
                        DeviceAppsTable.COLUMN_NAME_PACKAGE_NAME + " TEXT, " +
                        DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY + " INTEGER, " +
                        DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND + " INTEGER, " +
                        DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND_TIMESTAMP_START + " INTEGER, " +
                        DeviceAppsTable.COLUMN_NAME_LAST_INSTALLED + " INTEGER, " +
                        "PRIMARY KEY(" +
                        DeviceAppsTable.COLUMN_NAME_PACKAGE_NAME + ", " +
                        DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY +
                        "), " +
                        "CONSTRAINT primary_unique UNIQUE (" +
                        DeviceAppsTable.COLUMN_NAME_PACKAGE_NAME + ", " +
                        DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY +
                        ") ON CONFLICT REPLACE" +
                        ")";

                // INSERT ... SELECT matches columns by position. This list must follow the column
                // order of the _temp table above.
                final String deviceAppsInsertQuery =
                        "INSERT INTO " + DeviceAppsTable.TABLE_NAME + "_temp " +
                        "SELECT " +
                        DeviceAppsTable.COLUMN_NAME_PACKAGE_NAME + ", " +
                        DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY + ", " +
                        DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND + ", " +
                        DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND_TIMESTAMP_START + ", " +
                        DeviceAppsTable.COLUMN_NAME_LAST_INSTALLED +
                        " FROM " + DeviceAppsTable.TABLE_NAME;

                final String deviceAppsDeleteTableQuery =
                        "DROP TABLE " + DeviceAppsTable.TABLE_NAME;

                final String deviceAppsRenameTableQuery =
                        "ALTER TABLE " + DeviceAppsTable.TABLE_NAME + "_temp RENAME TO " + DeviceAppsTable.TABLE_NAME;

                // Order matters. Data is copied before the original is dropped, and the rename
                // comes last, once the name is free.
                db.execSQL(deviceAppsTempTableCreateQuery);
                db.execSQL(deviceAppsInsertQuery);
                db.execSQL(deviceAppsDeleteTableQuery);
                db.execSQL(deviceAppsRenameTableQuery);
            }
        });
    }

    public DeviceAppsDatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    protected int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Nullable
    @Override
    protected Migration getMigration(int i) {
        // Any version without a registered migration yields null.
        return migrations.get(i, null);
    }
}
