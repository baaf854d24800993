/*
 * Opens the counter database file at schema version 1 and applies migrations from a static map
 * keyed by version. Creation is treated as an upgrade from version 0, so a new database is built
 * by the same steps as an existing one. Upgrades run each version's upgrade in ascending order,
 * and downgrades run each version's downgrade in descending order.
 */
package com.ralvonix.ewallet.sdk.database.batch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.Migration;
import com.alrarel.browser.exceptions.MissingMigrationException;

import java.util.HashMap;
import java.util.Map;

/**
* Does implementation for {@link SQLiteOpenHelper} for the batch request counter database.
*/
public class CounterOpenHelper extends SQLiteOpenHelper {
	private static final String tag = CounterOpenHelper.class.getSimpleName();
	/**
	 * Key N holds the migration that moves the schema from version N-1 to N. Every version up to
	 * the one passed to super needs an entry.
	 */
	private static final Map<Integer, Migration> migrationsByVersion;

	static {
		migrationsByVersion = new HashMap<>();
		migrationsByVersion.put(1, new CounterMigration());
	}

	public CounterOpenHelper(Context context) {
		super(context, "EWalletBatchableDatabase", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(tag, "Initializing new database");
		// Running the upgrade path from 0 builds a fresh database with the same migrations an
		// older database would go through.
		onUpgrade(db, 0, 1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(tag, "Upgrade called, version " + oldVersion + " to version " + newVersion);
		// Example: from 0 to 1, i takes only the value 1, which runs CounterMigration.upgrade.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			// A version with no entry stops the walk with an exception instead of skipping that
			// step.
			if (!migrationsByVersion.containsKey(i))
				throw new MissingMigrationException("EWalletBatchableDatabase", i);
			Log.d(tag, "Running migration #" + i);
			migrationsByVersion.get(i).upgrade(db);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(tag, "Downgrade called, version " + oldVersion + " to version " + newVersion);
		// Example: from 3 to 1 this calls downgrade for version 3 and then 2. Version 1's
		// migration is not rolled back, because its schema is the target.
		for (int i = oldVersion; i > newVersion; i--) {
			if (!migrationsByVersion.containsKey(i))
				throw new MissingMigrationException("EWalletBatchableDatabase", i);
			Log.d(tag, "Rolling back migration #" + i);
			migrationsByVersion.get(i).downgrade(db);
		}
	}
}
