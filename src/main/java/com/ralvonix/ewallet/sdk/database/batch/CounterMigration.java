/*
 * Builds version 1 of the counter database: the counter table with an INTEGER PRIMARY KEY _id,
 * which SQLite fills in on insert, plus six text key columns. Downgrade drops the table.
 */
package com.ralvonix.ewallet.sdk.database.batch;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class CounterMigration implements Migration {

	@Override
	public void upgrade(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS counter ("
			+ "_id INTEGER PRIMARY KEY, "
			+ "key1 TEXT, "
			+ "key2 TEXT, "
			+ "key3 TEXT, "
			+ "key4 TEXT, "
			+ "key5 TEXT, "
			+ "key6 TEXT "
			+ " )");
	}

	@Override
	public void downgrade(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS counter");
	}
}
