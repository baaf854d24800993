/*
 * Opens the accounts SQLite database and builds its schema from a table of numbered migrations. A
 * fresh database replays every migration from 1 to VERSION through onUpgrade. Upgrades and
 * downgrades step one version at a time through the same map, calling upgrade or downgrade on each
 * Migration in turn. Any gap in the map stops the process with MissingMigrationException.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.Migration;
import com.alrarel.browser.exceptions.MissingMigrationException;

import java.util.HashMap;
import java.util.Map;

public class AccountsDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = AccountsDatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "EWalletAccountsDatabase";
    /**
     * Must equal the highest key in MIGRATIONS; raising it without adding the matching entry makes
     * onUpgrade throw.
     */
    private static final int VERSION = 9;

    static final Map<Integer, Migration> MIGRATIONS = new HashMap<>();
    static {
        // The map key represents the version affected by the migration.
        // So for example, to upgrade from version 1 to version 2, we should execute MIGRATIONS.get(2)

        MIGRATIONS.put(1, new CreatePhoneNumbersMigration());
        MIGRATIONS.put(2, new AddPhoneNumberColumnsMigration());
        MIGRATIONS.put(3, new MobileBrandsTableMigration());
        MIGRATIONS.put(4, new TopupProductsTableMigration());
        MIGRATIONS.put(5, new UserBalancesTableMigration());
        MIGRATIONS.put(6, new PhoneNumbersEnabledMigration());
        MIGRATIONS.put(7, new PhoneNumbersTopupMigration());
        MIGRATIONS.put(8, new TopupProductsDetailsMigration());
        MIGRATIONS.put(9, new PhoneNumbersBrandUpdateMigration());
    }

    public AccountsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Initializing new database");

        // Treating a new database as version 0 reuses the upgrade path, so migrations 1 through 9
        // run in order and there is no separate creation schema to keep in step.
        onUpgrade(db, 0, VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrade called, version " + oldVersion + " to version " + newVersion);

        // Runs every version above oldVersion up to and including newVersion; for example, 3 to 5
        // runs migration 4 then migration 5.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            if (MIGRATIONS.containsKey(version)) {
                Log.d(TAG, "Running migration #" + version);
                MIGRATIONS.get(version).upgrade(db);
            } else {
                throw new MissingMigrationException(DATABASE_NAME, version);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Downgrade called, version " + oldVersion + " to version " + newVersion);

        // Undoes versions in reverse, from oldVersion down to newVersion + 1; for example, 5 to 3
        // rolls back 5 then 4, so each migration is undone before the ones it built on.
        for (int version = oldVersion; version > newVersion; version--) {
            if (MIGRATIONS.containsKey(version)) {
                Log.d(TAG, "Rolling back migration #" + version);
                MIGRATIONS.get(version).downgrade(db);
            } else {
                throw new MissingMigrationException(DATABASE_NAME, version);
            }
        }
    }
}
