/*
 * Defines the whitelist schema and its migration table for the adblock database, plugging both
 * into the base helper's step-by-step upgrade logic. Only version 1 is registered: it creates the
 * whitelist table, and its rollback drops it.
 */
package com.alrarel.browser.database.adblock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

public class AdblockDatabaseHelper extends BaseDatabaseHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "alrarel_adblock";

    /**
     * Keyed by version number. Raising DATABASE_VERSION needs an entry for each new number, since
     * getMigration returns null for a missing key and the base helper then throws.
     */
    private final static SparseArray<Migration> migrations = new SparseArray<Migration>();
    static {
        migrations.put(1, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                // domain_name is the primary key with a UNIQUE ... ON CONFLICT REPLACE clause, so
                // inserting an existing domain overwrites that row instead of failing.
                db.execSQL(new StringBuilder()
                                .append("CREATE TABLE " + AdblockDatabaseHelper.Whitelist.TABLE_NAME)
                                .append(" (")
                                .append(AdblockDatabaseHelper.Whitelist.COLUMN_NAME_DOMAIN_NAME + " TEXT PRIMARY KEY, UNIQUE (")
                                .append(AdblockDatabaseHelper.Whitelist.COLUMN_NAME_DOMAIN_NAME + ") ON CONFLICT REPLACE ")
                                .append(" )")
                                .toString()
                );
            }

            @Override
            public void rollback(SQLiteDatabase db) {
                db.execSQL("DROP TABLE " + AdblockDatabaseHelper.Whitelist.TABLE_NAME);
            }
        });
    }

    public AdblockDatabaseHelper(Context context) {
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

    public abstract static class Whitelist implements BaseColumns {
        public static final String TABLE_NAME = "whitelist";
        public static final String COLUMN_NAME_DOMAIN_NAME = "domain_name";

        /**
         * Returns a new array on each call, naming the one column the reads map.
         */
        public static String[] projection() {
            return new String[] {
                    COLUMN_NAME_DOMAIN_NAME
            };
        }
    }
}
