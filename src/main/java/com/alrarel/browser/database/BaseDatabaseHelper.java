/*
 * Changes the schema by stepping through numbered Migration objects one version at a time. A fresh
 * database is treated as an upgrade from version 0. Upgrades apply each later migration in
 * ascending order, and downgrades roll back each dropped version in descending order. Subclasses
 * supply the target version and the migration for each number.
 */
package com.alrarel.browser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alrarel.browser.exceptions.MissingMigrationException;

/*
 * This is the base helper for all database helpers which are expected to extend.
 * This class manages database upgrades/downgrades.
 * This class assumes that
 * 1. Database version goes 1, 2, 3, 4 ... n.
 * 2. Each migration adds migration (version + 1)
 */

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, final String name,
            SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
    }

    protected abstract int getDatabaseVersion();
    protected abstract Migration getMigration(int version);

    private String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(getTag(), "Initializing new database");
        // Starting from 0 makes a new install run every migration from 1 up to the current
        // version, the same path an upgrade takes.
        onUpgrade(db, 0, getDatabaseVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(getTag(), "Upgrade called, version " + oldVersion + " to version " + newVersion);
        // Example: oldVersion 2 and newVersion 4 apply migration 3, then 4. A missing number
        // throws before that step, after the earlier steps have already run.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            if (getMigration(version) == null) {
                throw new MissingMigrationException(getDatabaseName(), version);
            }
            Log.d(getTag(), "Running migration #" + version);
            getMigration(version).apply(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(getTag(), "Downgrade called, version " + oldVersion + " to version " + newVersion);
        // Example: oldVersion 4 and newVersion 2 roll back 4, then 3. Version 2 itself is kept, so
        // its migration is never undone.
        for (int version = oldVersion; version > newVersion; version--) {
            if (getMigration(version) == null) {
                throw new MissingMigrationException(getDatabaseName(), version);
            }
            Log.d(getTag(), "Rolling back migration #" + version);
            getMigration(version).rollback(db);
        }
    }
}
