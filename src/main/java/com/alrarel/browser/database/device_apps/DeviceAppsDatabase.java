package com.alrarel.browser.database.device_apps;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;

import com.alrarel.browser.database.device_apps.DeviceAppsDatabaseHelper.DeviceAppsTable;
import com.alrarel.browser.models.deviceapps.DeviceApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.chromium.base.ContextUtils;

/**
 * Process-wide store of per-app, per-day usage rows. Writes append in batches; getReports reads
 * rows and removes them in one call.
 */
public class DeviceAppsDatabase {
    private static final String TAG = DeviceAppsDatabase.class.getSimpleName();

    /**
     * The helper is built from the application context, so this static instance holds no activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DeviceAppsDatabase instance;
    private final DeviceAppsDatabaseHelper helper;
    /**
     * Row cap checked before each batch. Only rows already past the cap are trimmed, so a large
     * batch can still push the table above it until the next call.
     */
    private final int MAX_DEVICE_APP_TABLE_RECORDS = 2000;


    /**
     * Double-checked locking. The field is volatile so other threads see the fully built instance
     * after the unlocked null check.
     */
    public static DeviceAppsDatabase getInstance() {
        if (instance == null) {
            synchronized (DeviceAppsDatabase.class) {
                if (instance == null) {
                    instance = new DeviceAppsDatabase();
                }
            }
        }

        return instance;
    }

    private DeviceAppsDatabase() {
        final Context context = ContextUtils.getApplicationContext();
        this.helper = new DeviceAppsDatabaseHelper(context);
    }

    /**
     * Inserts the whole list in one transaction and returns false if a SQLiteException ends it,
     * which rolls back every insert in the batch. An empty list commits nothing new but still runs
     * the trim.
     */
    public boolean addReports(@NonNull final List<DeviceApp> deviceApps) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        boolean isSuccess = true;

        db.beginTransaction();
        // The trim runs inside the same transaction, so a rolled-back batch also restores the
        // trimmed rows.
        truncateTableIfNecessary(db);
        try {
            for (final DeviceApp deviceApp : deviceApps) {
                final ContentValues values = new ContentValues();

                values.put(DeviceAppsTable.COLUMN_NAME_PACKAGE_NAME, deviceApp.getPackageName());
                values.put(DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY, deviceApp.getTimestampDay());
                values.put(DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND, deviceApp.getTimeInForeground());
                values.put(DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND_TIMESTAMP_START, deviceApp.getTimeInForegroundTimestampStart());
                values.put(DeviceAppsTable.COLUMN_NAME_LAST_INSTALLED, deviceApp.getLastInstalled());
                values.put(DeviceAppsTable.COLUMN_NAME_TIMES_IN_FOREGROUND, deviceApp.getTimesInForeground());
                values.put(DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND_FROM_EVENTS, deviceApp.getTimeInForegroundFromEvents());

                db.insert(DeviceAppsTable.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (final SQLiteException e) {
            isSuccess = false;
        } finally {
            db.endTransaction();
        }

        return isSuccess;
    }

    /**
     * Returns up to n rows, newest day first and, within a day, longest foreground time first,
     * then deletes those rows. Each row is handed out once. If n is 0, nothing is read or deleted.
     */
    @NonNull
    public List<DeviceApp> getReports(final int n) {
        final SQLiteDatabase db = helper.getReadableDatabase();
        final List<DeviceApp> deviceApps = new ArrayList<>();

        final Cursor cursor = db.query(
                DeviceAppsTable.TABLE_NAME,
                DeviceAppsTable.getProjection(),
                null,
                null,
                null,
                null,
                DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY + " DESC, " + DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND + " DESC",
                String.valueOf(n)
        );

        try {
            // On an empty cursor isAfterLast() is already true, so the loop body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final String packageName = cursor.getString(cursor.getColumnIndex(DeviceAppsTable.COLUMN_NAME_PACKAGE_NAME));
                final long timestampDay = cursor.getLong(cursor.getColumnIndex(DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY));
                final long timeInForeground = cursor.getLong(cursor.getColumnIndex(DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND));
                final long timeInForegroundTimestampStart = cursor.getLong(cursor.getColumnIndex(DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND_TIMESTAMP_START));
                final long lastInstalled = cursor.getLong(cursor.getColumnIndex(DeviceAppsTable.COLUMN_NAME_LAST_INSTALLED));
                // Rows written before schema version 2 hold NULL in this column and the next one.
                // The cursor reads those as 0.
                final int timesInForeground = cursor.getInt(cursor.getColumnIndex(DeviceAppsTable.COLUMN_NAME_TIMES_IN_FOREGROUND));
                final long timeInForegroundFromEvents = cursor.getLong(cursor.getColumnIndex(DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND_FROM_EVENTS));
                // DeviceApp takes lastInstalled third, before the foreground fields. Keep this
                // argument order in step with its constructor, not with the column order.
                deviceApps.add(new DeviceApp(
                        packageName,
                        timestampDay,
                        lastInstalled,
                        timeInForeground,
                        timeInForegroundTimestampStart,
                        timesInForeground,
                        timeInForegroundFromEvents)
                );

                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        // Uses the same ordering and limit as the query above, so it removes the rows just
        // returned. The limit is spliced into the SQL text because it is an int.
        final String deleteQuery = String.format(
                Locale.US,
                "DELETE FROM %s WHERE %s.rowid IN (SELECT rowid FROM %s ORDER BY %s DESC, %s DESC LIMIT " + n + ")",
                DeviceAppsTable.TABLE_NAME,
                DeviceAppsTable.TABLE_NAME,
                DeviceAppsTable.TABLE_NAME,
                DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY,
                DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND
        );
        db.execSQL(deleteQuery);

        return deviceApps;
    }

    /**
     * Deletes the oldest rows (earliest day, then shortest foreground time) beyond the cap. For
     * example, with 2150 rows the limit is 150 and 2000 remain. At exactly 2000 rows the limit is
     * 0 and nothing is deleted.
     */
    private void truncateTableIfNecessary(@NonNull final SQLiteDatabase db) {
        final long count = DatabaseUtils.queryNumEntries(db, DeviceAppsTable.TABLE_NAME);
        if (count >= MAX_DEVICE_APP_TABLE_RECORDS) {
            final String deleteQuery = String.format(
                    Locale.US,
                    "DELETE FROM %s WHERE %s.rowid IN (SELECT rowid FROM %s ORDER BY %s, %s LIMIT " + (count - MAX_DEVICE_APP_TABLE_RECORDS) + ")",
                    DeviceAppsTable.TABLE_NAME,
                    DeviceAppsTable.TABLE_NAME,
                    DeviceAppsTable.TABLE_NAME,
                    DeviceAppsTable.COLUMN_NAME_TIMESTAMP_DAY,
                    DeviceAppsTable.COLUMN_NAME_TIME_IN_FOREGROUND
            );
            db.execSQL(deleteQuery);
        }
    }
}
