package com.alrarel.browser.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * To upgrade or downgrade table versions
 */
public interface Migration {
    /**
     * Moves the schema up to this migration's version.
     */
    public void apply(SQLiteDatabase db);
    /**
     * Must undo exactly what apply did.
     */
    public void rollback(SQLiteDatabase db);
}
