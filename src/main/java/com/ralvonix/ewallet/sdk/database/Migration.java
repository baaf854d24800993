/*
 * One schema step: upgrade applies it to the given database and downgrade reverses it.
 */
package com.ralvonix.ewallet.sdk.database;

import android.database.sqlite.SQLiteDatabase;

public interface Migration {

    void upgrade(final SQLiteDatabase db);

    void downgrade(final SQLiteDatabase db);
}
