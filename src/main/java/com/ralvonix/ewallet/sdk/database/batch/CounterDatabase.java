/*
 * Keeps one process-wide instance over a SQLite database of counter rows, each holding six text
 * keys plus a row id. Counters are saved one at a time, either directly or through a
 * SaveCounterTask passed to the inherited execute. They are read back in batches carrying their
 * ids and deleted by those ids. Reads and writes assert they are off the main thread, and destroy
 * clears the tables and drops the instance so the next getInstance builds a fresh one.
 */
package com.ralvonix.ewallet.sdk.database.batch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.AsyncDatabase;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.helper.Counter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
* {@link AsyncDatabase} implementation for storing counters.
*/
public class CounterDatabase extends AsyncDatabase {

	private static final String tag = CounterDatabase.class.getSimpleName();

	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile CounterDatabase instance;

	private CounterOpenHelper helper;

	public static CounterDatabase getInstance(Context context) {
		// The application context is passed on instead of the caller's, so the long-lived helper
		// does not keep an Activity reachable.
		Context appContext = context.getApplicationContext();
		if (instance == null) {
			synchronized (CounterDatabase.class) {
				if (instance == null) {
					instance = new CounterDatabase(appContext);
				}
			}
		}
		return instance;
	}

	public static void destroy(Context context) {
		// Lock on the accounts database class, then clear all tables and reset the
		// in-memory reference to the instance.
		synchronized (AccountsDao.class) {
			// getInstance creates an instance if none exists, so instance is set when clearTables
			// is called below.
			CounterOpenHelper helper = CounterDatabase.getInstance(context).helper;
			SQLiteDatabase db = helper.getWritableDatabase();

			instance.clearTables(db);

			// The next getInstance call builds a new CounterDatabase with a new helper.
			instance = null;
		}
	}

	@Override
	public List<String> getTableNames() {
		// The single table this database owns, the one CounterMigration creates.
		return Arrays.asList("counter");
	}

	private CounterDatabase(Context context) {
		this.helper = new CounterOpenHelper(context);
	}

	public void saveCounterAsync(Counter counter) {
		// The task's call() runs saveCounter, so the insert follows the same path as the
		// synchronous version.
		execute(new SaveCounterTask(this, counter), null);
	}

	/**
	* Synchronous version of {@link #saveCounterAsync(Counter)}. Must only be called in a background
	* thread.
	*/
	public void saveCounter(Counter counter) {
		SQLiteDatabase db = helper.getWritableDatabase();
		insertCounter(db, counter);
	}

	private void insertCounter(SQLiteDatabase db, Counter counter) {
		assertNotOnMainThread();
		ContentValues values = new ContentValues();
		// Keys 0 through 5 map to columns key1 through key6. _id is not set, so SQLite assigns it
		// through the INTEGER PRIMARY KEY.
		values.put("key1", counter.getKey(0));
		values.put("key2", counter.getKey(1));
		values.put("key3", counter.getKey(2));
		values.put("key4", counter.getKey(3));
		values.put("key5", counter.getKey(4));
		values.put("key6", counter.getKey(5));
		db.insert("counter", null, values);
	}

	/**
	* Deletes the given list of counters from the local database. This method is synchronous.
	*/
	public void deleteCounters(Iterable<Counter> counters) {
		assertNotOnMainThread();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Each counter is deleted by its own statement with no surrounding transaction. An empty
		// iterable deletes nothing.
		for (Counter c : counters) {
			deleteCounter(db, c);
		}
	}

	private void deleteCounter(SQLiteDatabase db, Counter c) {
		assertNotOnMainThread();
		String whereClause = "_id = ?";
		// The id matches a row when it was set by getCounters from the _id column.
		String[] whereArgs = {c.getId()};
		db.delete("counter", whereClause, whereArgs);
	}

	public List<Counter> getCounters(int limit) {
		assertNotOnMainThread();
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = {"_id", "key1", "key2", "key3", "key4", "key5", "key6"};
		// The limit is passed as the LIMIT clause text. No ORDER BY is given, so which rows come
		// back is left to SQLite, and a limit of 0 yields an empty list.
		Cursor c = db.query("counter", columns, null, null, null, null, null, String.valueOf(limit));
		List<Counter> counters = new ArrayList<>();
		try {
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped
			// and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Counter counter = new Counter(c.getString(c.getColumnIndex("key1")),
						c.getString(c.getColumnIndex("key2")),
						c.getString(c.getColumnIndex("key3")),
						c.getString(c.getColumnIndex("key4")),
						c.getString(c.getColumnIndex("key5")),
						c.getString(c.getColumnIndex("key6")));
				counter.setId(c.getString(c.getColumnIndex("_id")));
				counters.add(counter);
				c.moveToNext();
			}
		} finally {
			// Closing in finally releases the cursor even if a column lookup throws.
			c.close();
		}
		return counters;
	}
}
