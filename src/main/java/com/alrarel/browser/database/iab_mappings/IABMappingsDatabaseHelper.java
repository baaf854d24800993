/*
 * Defines the schema of the domain-to-category database and hands its base helper the name,
 * version and migration steps. Migrations sit in a static SparseArray keyed by version number. The
 * entry under 1 creates the iab_mappings table with domain as primary key and can drop it again,
 * and getMigration simply looks up the given key.
 */
package com.alrarel.browser.database.iab_mappings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

public class IABMappingsDatabaseHelper extends BaseDatabaseHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "alrarel_iab_mappings";

    private static final SparseArray<Migration> migrations;
    static {
        migrations = new SparseArray<>();

        migrations.put(1, new Migration() {
            @Override
            public void apply(SQLiteDatabase database) {
                // Domain as TEXT PRIMARY KEY is what makes the CONFLICT_REPLACE insert in the
                // database class overwrite an existing row rather than add a duplicate.
                String createTable = "CREATE TABLE " + IABMappingsTable.TABLE_NAME + " (" +
                        IABMappingsTable.COLUMN_NAME_DOMAIN + " TEXT PRIMARY KEY, " +
                        IABMappingsTable.COLUMN_NAME_CATEGORY + " TEXT" +
                        " )";

                database.execSQL(createTable);
            }

            @Override
            public void rollback(SQLiteDatabase database) {
                database.execSQL("DROP TABLE " + IABMappingsTable.TABLE_NAME);
            }
        });
    }

    public IABMappingsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    protected int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Returns null for any version other than 1, since SparseArray.get yields null for a missing
     * key.
     */
    protected Migration getMigration(int oldVersion) {
        return migrations.get(oldVersion);
    }

    public static abstract class IABMappingsTable implements BaseColumns {
        public static final String TABLE_NAME = "iab_mappings";

        public static final String COLUMN_NAME_DOMAIN = "domain";
        public static final String COLUMN_NAME_CATEGORY = "category";

        public static String[] projection() {
            return new String[] {
                    COLUMN_NAME_DOMAIN,
                    COLUMN_NAME_CATEGORY
            };
        }
    }

}
