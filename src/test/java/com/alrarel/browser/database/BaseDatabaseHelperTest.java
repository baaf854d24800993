package com.alrarel.browser.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.browser.database.pageload.PageloadsDatabaseHelper;
import com.alrarel.browser.database.pageload.PageloadsDatabaseHelper.PageloadTable;
import com.alrarel.browser.exceptions.MissingMigrationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDatabaseHelperTest {

    @Test
    public void newDatabaseRunsEveryMigrationAndStoresRows() {
        PageloadsDatabaseHelper helper = new PageloadsDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PageloadTable.COLUMN_NAME_URL, "https://example.org/");
        values.put(PageloadTable.COLUMN_NAME_FOREGROUND_SESSION_ID, "s1");
        long rowId = db.insert(PageloadTable.TABLE_NAME, null, values);

        Cursor cursor = db.query(PageloadTable.TABLE_NAME, PageloadTable.projection(), null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // the timestamp column is the rowid, assigned on insert
        assertEquals(rowId, cursor.getLong(0));
        assertEquals("https://example.org/", cursor.getString(1));
        cursor.close();
        helper.close();
    }

    @Test
    public void gapInMigrationsThrowsAndKeepsEarlierSteps() {
        PageloadsDatabaseHelper helper = new PageloadsDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // version 2 has no migration
            helper.onUpgrade(db, 1, 2);
            fail();
        } catch (MissingMigrationException expected) {
        }
        try {
            helper.onDowngrade(db, 2, 0);
            fail();
        } catch (MissingMigrationException expected) {
        }
        // the table made by migration 1 is still there
        db.query(PageloadTable.TABLE_NAME, null, null, null, null, null, null).close();
        helper.close();
    }
}
