package com.alrarel.browser.database.experiment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alrarel.browser.database.BaseDatabaseHelper;
import com.alrarel.browser.database.Migration;
import com.alrarel.browser.managers.ExperimentManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.chromium.base.ContextUtils;
import org.json.JSONObject;

/**
 * Schema and SQL builders for the experiments table. Callers pass the generated query strings and
 * argument arrays together.
 */
public class ExperimentDatabaseHelper extends BaseDatabaseHelper {
    private static final int DB_VERSION = 2;
    public static final String DB_NAME = "alrarel_experiments";

    public ExperimentDatabaseHelper() {
        super(ContextUtils.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    protected int getDatabaseVersion() {
        return DB_VERSION;
    }

    @Nullable
    @Override
    protected Migration getMigration(int i) {
        // Each case returns, so there is no fall-through. Versions other than 1 and 2 get null.
        switch(i) {
            case 1:
                return new Migration() {
                    @Override
                    public void apply(@NonNull SQLiteDatabase db) {
                        // _id is an INTEGER PRIMARY KEY, so it aliases the rowid. Writing a row
                        // whose name already exists replaces the old row under the UNIQUE ... ON
                        // CONFLICT REPLACE rule. The set queries below look up the old _id, so the
                        // replacement keeps it.
                        final String createTable = "CREATE TABLE " + ExperimentsTable.TABLE_NAME + " (" +
                                ExperimentsTable._ID + " INTEGER PRIMARY KEY, " +
                                ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME + " TEXT, " +
                                ExperimentsTable.COLUMN_NAME_VARIANT + " INTEGER, " +
                                ExperimentsTable.COLUMN_NAME_METADATA + " TEXT, " +
                                "CONSTRAINT experiment_name_unique UNIQUE (" +
                                    ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME +
                                ") ON CONFLICT REPLACE " +
                                ")";

                        db.execSQL(createTable);
                    }

                    @Override
                    public void rollback(@NonNull SQLiteDatabase db) {
                        db.execSQL("DROP TABLE " + ExperimentsTable.TABLE_NAME);
                    }
                };

            case 2:
                return new Migration() {
                    @Override
                    public void apply(@NonNull SQLiteDatabase db) {
                        // Migration 2 leaves the table unchanged. It copies each name's variant
                        // into shared preferences through ExperimentManager.
                        Cursor cursor = db.query(
                                ExperimentsTable.TABLE_NAME,
                                new String[] {
                                        ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME,
                                        ExperimentsTable.COLUMN_NAME_VARIANT
                                },
                                null,
                                null,
                                null,
                                null,
                                null
                        );

                        // Names are unique in the table, so no map entry is overwritten while
                        // copying.
                        Map<String, Integer> experimentVariants = new HashMap<>();
                        try {
                            while (cursor.moveToNext()) {
                                experimentVariants.put(
                                        cursor.getString(cursor.getColumnIndex(ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME)),
                                        cursor.getInt(cursor.getColumnIndex(ExperimentsTable.COLUMN_NAME_VARIANT))
                                );
                            }
                        } finally {
                            cursor.close();
                        }

                        ExperimentManager.doSharedPrefsMigration(experimentVariants);
                    }

                    @Override
                    public void rollback(@NonNull SQLiteDatabase db) {
                        // Only the shared preferences change is undone; the table stays as it is.
                        ExperimentManager.undoSharedPrefsMigration();
                    }
                };
        }

        return null;
    }

    /**
     * Builds the bind list for an IN clause, for example count 3 gives "?, ?, ?". Pass the length
     * of the array from getInExperimentNameArgs so placeholders and arguments stay equal in
     * number.
     */
    @NonNull public String getInExperimentNamePlaceholder(int count) {
        if (count < 1) {
            return "";
        }

        return TextUtils.join(", ", Collections.nCopies(count, "?"));
    }

    @NonNull public String[] getInExperimentNameArgs(@NonNull Set<String> experimentNames) {
        // An empty set becomes one placeholder value. The NOT IN clause then has one entry, and
        // every row qualifies unless an experiment has that exact name.
        return experimentNames.isEmpty() ? new String[]{"_-_MATCH_ALL_EXPERIMENTS_-_"} : experimentNames.toArray(new String[0]);
    }

    /**
     * Experiments missing from the list keep their row when they have metadata, but their variant
     * resets to 0. Used with getVariantDeleteQuery, which removes the rest.
     */
    @NonNull public String getVariantUpdateQuery(int count) {
        return String.format(Locale.US,
                "UPDATE %s SET %s = 0 WHERE %s NOT IN (%s) AND %s IS NOT NULL",
                ExperimentDatabaseHelper.ExperimentsTable.TABLE_NAME,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_VARIANT,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME,
                getInExperimentNamePlaceholder(count),
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_METADATA
        );
    }

    /**
     * Experiments missing from the list that have no metadata are deleted.
     */
    @NonNull public String getVariantDeleteQuery(int count) {
        return String.format(Locale.US,
                "DELETE FROM %s WHERE %s NOT IN (%s) AND %s IS NULL",
                ExperimentDatabaseHelper.ExperimentsTable.TABLE_NAME,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME,
                getInExperimentNamePlaceholder(count),
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_METADATA
        );
    }

    /**
     * Upsert of a variant. An existing row keeps its _id and metadata. A new row gets a NULL _id,
     * so SQLite assigns a fresh rowid, and its metadata stays NULL.
     */
    @NonNull public String getVariantSetQuery() {
        final String query = String.format(
                Locale.US,
                "INSERT OR REPLACE INTO %s (%s, %s, %s, %s) VALUES (" +
                    "(SELECT %s FROM %s WHERE %s = ?), " +  // _id
                    "?, " +                                 // experiment_name
                    "?, " +                                 // variant
                    "COALESCE((SELECT %s FROM %s WHERE %s = ?), null)" +   // metadata
                ")",
                ExperimentDatabaseHelper.ExperimentsTable.TABLE_NAME,
                ExperimentDatabaseHelper.ExperimentsTable._ID,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_VARIANT,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_METADATA,
                ExperimentDatabaseHelper.ExperimentsTable._ID,
                ExperimentDatabaseHelper.ExperimentsTable.TABLE_NAME,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_METADATA,
                ExperimentDatabaseHelper.ExperimentsTable.TABLE_NAME,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME
        );

        return query;
    }

    /**
     * The order follows the placeholders: _id lookup, name, variant, metadata lookup. For example,
     * ("x", 2) gives {"x", "x", "2", "x"}.
     */
    @NonNull public String[] getVariantSetArgs(@NonNull String experiment, int variant) {
        return new String[] { experiment, experiment, String.valueOf(variant), experiment };
    }

    /**
     * Upsert of metadata. An existing row keeps its _id and variant; a new row gets variant 0.
     */
    @NonNull public String getMetadataSetQuery() {
        final String query = String.format(
                Locale.US,
                "INSERT OR REPLACE INTO %s (%s, %s, %s, %s) VALUES (" +
                    "(SELECT %s FROM %s WHERE %s = ?), " +                 // _id
                    "?, " +                                                // experiment_name
                    "COALESCE((SELECT %s FROM %s WHERE %s = ?), 0), " +    // variant
                    "?" +                                                  // metadata
                ")",
                ExperimentDatabaseHelper.ExperimentsTable.TABLE_NAME,
                ExperimentDatabaseHelper.ExperimentsTable._ID,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_VARIANT,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_METADATA,
                ExperimentDatabaseHelper.ExperimentsTable._ID,
                ExperimentDatabaseHelper.ExperimentsTable.TABLE_NAME,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_VARIANT,
                ExperimentDatabaseHelper.ExperimentsTable.TABLE_NAME,
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME
        );

        return query;
    }

    /**
     * The order follows the placeholders: _id lookup, name, variant lookup, then the metadata as
     * JSON text.
     */
    @NonNull public String[] getMetadataSetArgs(@NonNull String experiment, @NonNull JSONObject metadata) {
        return new String[] { experiment, experiment, experiment, metadata.toString() };
    }

    /**
     * _ID comes from BaseColumns and is the table's INTEGER PRIMARY KEY.
     */
    public abstract static class ExperimentsTable implements BaseColumns {
        public static final String TABLE_NAME = "experiments";

        public static final String COLUMN_NAME_EXPERIMENT_NAME = "experiment_name";
        public static final String COLUMN_NAME_VARIANT = "variant";
        public static final String COLUMN_NAME_METADATA = "metadata";
    }
}
