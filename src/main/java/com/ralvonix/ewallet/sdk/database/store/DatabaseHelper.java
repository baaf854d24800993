/*
 * Opens the local transaction database and brings its schema to the current version by running
 * numbered migrations in order. The version is the count of registered migrations, so the keys
 * must run from 1 without gaps, and a new step must be registered under the next number.
 */
package com.ralvonix.ewallet.sdk.database.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.Migration;
import com.alrarel.browser.exceptions.MissingMigrationException;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "EWalletTransactionDatabase", null,
              MIGRATIONS.keySet().size());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Initializing new database");
        // A fresh database runs every migration from 1 upward, so new installs reach the same
        // schema as upgraded ones.
        onUpgrade(db, 0, MIGRATIONS.keySet().size());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrade called, version " + oldVersion + " to version " + newVersion);
        // Runs steps oldVersion+1 through newVersion inclusive; going from 2 to 5 runs migrations
        // 3, 4 and 5. A missing key stops the upgrade with MissingMigrationException.
        for (int i = oldVersion + 1; i <= newVersion; ++i) {
            if (!MIGRATIONS.containsKey(i)) {
                throw new MissingMigrationException("EWalletTransactionDatabase", i);
            }

            Log.d(TAG, "Running migration #" + i);
            MIGRATIONS.get(i).upgrade(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Downgrade called, version " + oldVersion + " to version " + newVersion);
        // Rolls back from oldVersion down to newVersion+1; going from 5 to 3 calls downgrade on 5
        // and then on 4, the reverse of upgrade order.
        for (int i = oldVersion; i > newVersion; --i) {
            if (!MIGRATIONS.containsKey(i)) {
                throw new MissingMigrationException("EWalletTransactionDatabase", i);
            }

            Log.d(TAG, "Rolling back migration #" + i);
            MIGRATIONS.get(i).downgrade(db);
        }
    }

    private static final Map<Integer, Migration> MIGRATIONS = new HashMap<Integer, Migration>();

    static {
        MIGRATIONS.put(1, new CreateUserCreditsMigration());
        MIGRATIONS.put(2, new CreateTopupRecordsMigration());
        MIGRATIONS.put(3, new CreateAirtimeGiftsMigration());
        MIGRATIONS.put(4, new AddTopupPhoneNumberMigration());
        MIGRATIONS.put(5, new AddUserCreditMessageMigration());
    }

    /**
     * Package-visible so the migrations log under the same tag.
     */
    final static String TAG = DatabaseHelper.class.getSimpleName();
}
