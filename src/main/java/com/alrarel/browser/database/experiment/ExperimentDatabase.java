package com.alrarel.browser.database.experiment;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alrarel.browser.database.BaseDatabase;
import com.alrarel.browser.database.DatabaseTask;
import com.alrarel.browser.models.experiments.Experiment;
import com.alrarel.browser.utilities.Continuation;

import java.util.List;

import org.chromium.base.CollectionUtil;
import org.chromium.base.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Experiment variants and metadata. The synchronous methods call verifyThread() first. The
 * Continuation overloads wrap them in a DatabaseTask and pass the result to the callback.
 */
public class ExperimentDatabase extends BaseDatabase {
    private static final String TAG = ExperimentDatabase.class.getSimpleName();

    private ExperimentDatabaseHelper helper;

    /**
     * The helper is built from the application context, so this static instance holds no activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ExperimentDatabase instance;

    public static ExperimentDatabase getInstance() {
        if (instance == null) {
            synchronized (ExperimentDatabase.class) {
                if (instance == null) {
                    instance = new ExperimentDatabase();
                }
            }
        }

        return instance;
    }

    private ExperimentDatabase() {
        this.helper = new ExperimentDatabaseHelper();
    }

    public void getExperiments(@NonNull Continuation<List<Experiment>> callback) {
        DatabaseTask<List<Experiment>> task = new DatabaseTask<List<Experiment>>() {
            @Override
            public List<Experiment> query() {
                // This resolves to the no-argument getExperiments() below, not to this method.
                return getExperiments();
            }
        };

        dispatchTask(task, callback);
    }

    public void setExperimentMetadata(@NonNull final String experiment, @NonNull final JSONObject metadata, @NonNull Continuation<Void> callback) {
        DatabaseTask<Void> task = new DatabaseTask<Void>() {
            @Override
            public Void query() {
                // This resolves to the two-argument overload below, which writes synchronously.
                setExperimentMetadata(experiment, metadata);
                return null;
            }
        };

        dispatchTask(task, callback);
    }

    /**
     * Upsert for one experiment. An existing row keeps its _id and variant and gets this metadata
     * in full. A new row gets variant 0.
     */
    public void setExperimentMetadata(@NonNull String experiment, @NonNull JSONObject metadata) {
        verifyThread();

        final String query = helper.getMetadataSetQuery();
        final String[] args = helper.getMetadataSetArgs(experiment, metadata);

        helper.getWritableDatabase().execSQL(query, args);
    }

    /**
     * Never returns null. A missing row, empty or NULL metadata, or text that fails to parse all
     * give an empty JSONObject. Parse errors are only logged.
     */
    @NonNull public JSONObject getExperimentMetadata(@NonNull String experimentName) {
        verifyThread();
        JSONObject metadata;

        String metadataStr = null;

        final Cursor cursor = helper.getReadableDatabase().query(
                ExperimentDatabaseHelper.ExperimentsTable.TABLE_NAME,
                new String[]{ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_METADATA},
                ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME + " = ?",
                new String[] { experimentName },
                null,
                null,
                null
        );

        try {
            // experiment_name is unique, so at most one row matches.
            if (cursor.moveToFirst()) {
                metadataStr = cursor.getString(cursor.getColumnIndex(ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_METADATA));
            }
        } finally {
            cursor.close();
        }

        if (TextUtils.isEmpty(metadataStr)) {
            metadata = new JSONObject();
        } else {
            try {
                metadata = new JSONObject(metadataStr);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                metadata = new JSONObject();
            }
        }

        return metadata;
    }

    /**
     * Returns every stored experiment in no particular order. A NULL variant reads as 0; metadata
     * may be null.
     */
    public List<Experiment> getExperiments() {
        verifyThread();

        final Cursor cursor = helper.getReadableDatabase().query(
                ExperimentDatabaseHelper.ExperimentsTable.TABLE_NAME,
                new String[]{
                        ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME,
                        ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_VARIANT,
                        ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_METADATA
                },
                null,
                null,
                null,
                null,
                null
        );

        List<Experiment> experiments = CollectionUtil.newArrayList();

        try {
            // moveToNext() from the initial position visits each row once and skips the loop on an
            // empty table.
            while (cursor.moveToNext()) {
                final String experimentName = cursor.getString(cursor.getColumnIndex(ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_EXPERIMENT_NAME));
                final Integer variant = cursor.getInt(cursor.getColumnIndex(ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_VARIANT));
                final String metadata = cursor.getString(cursor.getColumnIndex(ExperimentDatabaseHelper.ExperimentsTable.COLUMN_NAME_METADATA));

                final Experiment experiment = new Experiment(
                        experimentName,
                        variant,
                        metadata
                );

                experiments.add(experiment);
            }
        } finally {
            cursor.close();
        }

        return experiments;
    }
}
