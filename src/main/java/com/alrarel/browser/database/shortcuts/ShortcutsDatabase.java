/*
 * Stores the shortcut list in SQLite and reads back the ones marked saved. blockingRecordShortcuts
 * replaces the whole list in one transaction, keeping each existing row's saved flag and position.
 * Reads are handed to dispatchTask with a Continuation, optionally grouped by ShortcutsManager.
 * Marking shortcuts saved runs through ThreadManager and then notifies ShortcutsManager observers.
 * A single shared instance owns one ShortcutsDatabaseHelper.
 */
package com.alrarel.browser.database.shortcuts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.browser.database.BaseDatabase;
import com.alrarel.browser.database.DatabaseTask;
import com.alrarel.browser.database.shortcuts.ShortcutsDatabaseHelper.ShortcutsTable;
import com.alrarel.browser.managers.ShortcutsManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.utilities.Continuation;

import java.util.ArrayList;
import java.util.List;

/**
 * Public accessor to the shortcuts database.
 */


public class ShortcutsDatabase extends BaseDatabase {
    private static volatile ShortcutsDatabase shortcutsDatabase;

    private ShortcutsDatabaseHelper helper;

    /**
     * Reads the volatile field once into a local. The second check under the lock stops two
     * threads from each building an instance, and only the first call's context is used.
     */
    public static ShortcutsDatabase getInstance(Context context) {
        ShortcutsDatabase result = shortcutsDatabase;
        if (result == null) {
            synchronized (ShortcutsDatabase.class) {
                result = shortcutsDatabase;
                if (result == null) {
                    shortcutsDatabase = result = new ShortcutsDatabase(context);
                }
            }
        }
        return result;
    }

    private ShortcutsDatabase(Context context) {
        helper = new ShortcutsDatabaseHelper(context);
    }

    /**
     * Removes the previous shortcuts and replaces them by a new list
     * @param shortcuts The new set of shortcuts
     */
    public void blockingRecordShortcuts(List<Shortcut> shortcuts) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        // One timestamp for the whole batch marks which rows belong to the new list. Example: rows
        // A and B exist and the new list is A and C at time T. A and C are written with updated =
        // T, while B keeps its older value and is deleted below. An empty list deletes every row
        // whose stamp is not T.
        long updateTime = System.currentTimeMillis();
        for (Shortcut shortcut : shortcuts) {
            recordShortcut(shortcut, updateTime, db);
        }
        db.delete(ShortcutsTable.TABLE_NAME, ShortcutsTable.COLUMN_NAME_UPDATED +  " <> " + updateTime, null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void recordShortcut(Shortcut shortcut, long updateTime, SQLiteDatabase db) {
        // The first nine values fill columns in the order the upsert lists them. The last two are
        // both the id, bound to the subqueries that copy the old saved and position values.
        String[] bindArgs = new String[] {
                shortcut.getId(),
                shortcut.getTitle(),
                shortcut.getDescription(),
                shortcut.getShortcutUrl(),
                shortcut.getIconUrl(),
                shortcut.getCategory(),
                shortcut.isPrepopulated() ? "1" : "",
                Integer.toString(shortcut.getLocus()),
                Long.toString(updateTime),
                shortcut.getId(),
                shortcut.getId()
        };

        db.execSQL(getShortcutUpsertQuery(),bindArgs);

    }

    /**
     * INSERT OR REPLACE rewrites a row with the same id as a whole, so saved and position are read
     * from the existing row by subquery before it is replaced. For a new id, saved becomes NULL
     * and position falls back to -1 through COALESCE.
     */
    private String getShortcutUpsertQuery() {
        return String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT %s FROM %s WHERE %s = ?),COALESCE((SELECT %s FROM %s WHERE %s = ?), -1))",
                ShortcutsTable.TABLE_NAME, ShortcutsTable.COLUMN_NAME_ID, ShortcutsTable.COLUMN_NAME_TITLE,
                ShortcutsTable.COLUMN_NAME_DESCRIPTION, ShortcutsTable.COLUMN_NAME_SHORTCUT_URL, ShortcutsTable.COLUMN_NAME_ICON_URL,
                ShortcutsTable.COLUMN_NAME_CATEGORY, ShortcutsTable.COLUMN_NAME_PREPOPULATE, ShortcutsTable.COLUMN_NAME_LOCUS, ShortcutsTable.COLUMN_NAME_UPDATED,
                ShortcutsTable.COLUMN_NAME_SAVED, ShortcutsTable.COLUMN_NAME_POSITION,
                ShortcutsTable.COLUMN_NAME_SAVED, ShortcutsTable.TABLE_NAME, ShortcutsTable.COLUMN_NAME_ID, ShortcutsTable.COLUMN_NAME_POSITION,
                ShortcutsTable.TABLE_NAME, ShortcutsTable.COLUMN_NAME_ID
        );
    }



    /**
     * Runs on the calling thread and returns only rows whose saved value is 1, ordered by locus
     * ascending; an empty table gives an empty list.
     */
    private List<Shortcut> blockingGetSavedShortcutRecords() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<Shortcut> result = new ArrayList<>();
        Cursor cursor = db.query(ShortcutsTable.TABLE_NAME,
                ShortcutsTable.projection(),
                ShortcutsTable.COLUMN_NAME_SAVED + " = 1",
                null,
                null,
                null,
                ShortcutsTable.COLUMN_NAME_LOCUS,
                null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    Shortcut shortcut = cursorToShortcut(cursor);
                    result.add(shortcut);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Column indexes are looked up by name, so every column read here must be in the query's
     * projection. Saved is not a constructor argument and is set afterwards, and only a stored 1
     * counts as true for saved and prepopulate.
     */
    private Shortcut cursorToShortcut(Cursor cursor) {
        int titleIndex = cursor.getColumnIndex(ShortcutsTable.COLUMN_NAME_TITLE);
        int descriptionIndex = cursor.getColumnIndex(ShortcutsTable.COLUMN_NAME_DESCRIPTION);
        int urlIndex = cursor.getColumnIndex(ShortcutsTable.COLUMN_NAME_SHORTCUT_URL);
        int iconUrlIndex = cursor.getColumnIndex(ShortcutsTable.COLUMN_NAME_ICON_URL);
        int categoryIndex = cursor.getColumnIndex(ShortcutsTable.COLUMN_NAME_CATEGORY);
        int savedIndex = cursor.getColumnIndex(ShortcutsTable.COLUMN_NAME_SAVED);
        int prepopulateIndex = cursor.getColumnIndex(ShortcutsTable.COLUMN_NAME_PREPOPULATE);
        int locusIndex = cursor.getColumnIndex(ShortcutsTable.COLUMN_NAME_LOCUS);

        Shortcut shortcut = new Shortcut(cursor.getString(titleIndex),
                cursor.getString(descriptionIndex),
                cursor.getString(urlIndex),
                cursor.getString(iconUrlIndex),
                cursor.getString(categoryIndex),
                cursor.getInt(prepopulateIndex)==1,
                cursor.getInt(locusIndex));
        shortcut.setSaved(cursor.getInt(savedIndex) == 1);

        return shortcut;
    }


    /**
     * Fetches the saved shortcuts and asynchronously returns them after category grouping has been applied.
     */
    public void getShortcutsWithCategories(Continuation<List<Shortcut>> continuation) {
        // Grouping runs inside the task after the saved rows are read, and its result is what the
        // continuation receives.
        dispatchTask(new DatabaseTask<List<Shortcut>>() {
            @Override
            public List<Shortcut> query() {
                List<Shortcut> savedShortcuts = blockingGetSavedShortcutRecords();
                return ShortcutsManager.getInstance().generateCategoryGroups(savedShortcuts);
            }
        }, continuation);
    }

    /**
     * Fetches the saved shortcuts and asynchronously returns them.
     */
    public void getAllSavedShortcuts(Continuation<List<Shortcut>> continuation) {
        dispatchTask(() -> blockingGetSavedShortcutRecords(), continuation);
    }



    /*
    * Marks the given shortcuts as saved on a background thread.
     */
    public void setShortcutsAsSaved(final List<Shortcut> shortcuts) {
        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                blockingSetShortcutsAsSaved(shortcuts);
            }
        });
    }


    private void blockingSetShortcutsAsSaved(List<Shortcut> shortcuts) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        // ContentValues stores true as 1 in SQLite, the value the saved query filters on.
        values.put(ShortcutsTable.COLUMN_NAME_SAVED, true);

        for (int i = 0; i < shortcuts.size(); i++) {
            Shortcut shortcut = shortcuts.get(i);
            // Only shortcuts of type 0 are written. An id with no row changes nothing.
            if (shortcut.getShortcutType() != 0) {
                continue;
            }
            db.update(ShortcutsTable.TABLE_NAME, values, ShortcutsTable.COLUMN_NAME_ID + " = ?", new String[] { shortcut.getId() });
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        // Observers are notified after the transaction ends, so a read they start sees the new
        // saved flags.
        ShortcutsManager.getInstance().notifyObserversSuccess();
    }


}
