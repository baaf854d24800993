/*
 * Defines the referral links schema and the steps to build or remove it, for the
 * BaseDatabaseHelper base class to run. Version 1 is the only version. getMigration looks up its
 * step in a SparseArray keyed by version number and returns null for any other number.
 */
package com.alrarel.browser.database.referral_links;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;

public class ReferralLinksDatabaseHelper extends BaseDatabaseHelper {
    private static final SparseArray<Migration> migrations = new SparseArray<Migration>();

    public static final String DATABASE_NAME = "alrarel_referrals";
    public static final int DATABASE_VERSION = 1;

    static {
        migrations.put(1, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                // The link is the primary key, and the UNIQUE clause with ON CONFLICT IGNORE makes
                // SQLite skip an insert whose link is already stored, so recording the same link
                // twice keeps one row.
                final String SQL_CREATE_TABLE =
                        "CREATE TABLE " + ReferralLinks.TABLE_NAME + " (" +
                                ReferralLinks.COLUMN_NAME_LINK + " TEXT PRIMARY KEY, " +
                                "UNIQUE (" +
                                ReferralLinks.COLUMN_NAME_LINK +
                                ") ON CONFLICT IGNORE  )";

                db.execSQL(SQL_CREATE_TABLE);
            }

            @Override
            public void rollback(SQLiteDatabase db) {
                db.execSQL("DROP TABLE " + ReferralLinks.TABLE_NAME);
            }

        });
    }


    public ReferralLinksDatabaseHelper(Context context) {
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
    public static abstract class ReferralLinks implements BaseColumns {
        public static final String TABLE_NAME = "referral_links";

        public static final String COLUMN_NAME_LINK = "link";

        /**
         * Returns a new array on each call, holding only the link column.
         */
        public static String[] projection() {
            return new String[] {
                    COLUMN_NAME_LINK
            };
        }
    }
    //endregion
}
