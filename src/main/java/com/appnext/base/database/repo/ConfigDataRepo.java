/*
 * Maps configuration entries to and from the config table. The create statement and the query
 * column list are built from the same column constants, and convertCursorToModel turns each
 * fetched row back into a ConfigDataModel. Inserts and updates pass raw JSON to the base class
 * upsert. Deletes and key lookups build a single equality condition on the key column.
 */
package com.appnext.base.database.repo;

import android.database.Cursor;
import android.text.TextUtils;

import com.appnext.base.database.models.ConfigDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigDataRepo extends DatabaseRepo<ConfigDataModel> {

	public static final String TABLE = "config_table";

    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_SAMPLE = "sample";
    private static final String COLUMN_SAMPLE_TYPE = "sample_type";
    private static final String COLUMN_CYCLE = "cycle";
    private static final String COLUMN_CYCLE_TYPE = "cycle_type";
    private static final String COLUMN_EXACT = "exact";
    private static final String COLUMN_SERVICE_KEY = "service_key";
    public static final String COLUMN_KEY = "key";
    private static final String COLUMN_DATA = "data";

    /**
     * Every column except the key is text, not null and has a default, so a row inserted without
     * them gets 'off', '1', 'once', 'false' or empty text. The key is the primary key, so each key
     * names at most one row.
     */
    public static String createTable() {
        return "create table " + TABLE + " ( " +
                COLUMN_KEY + " text primary key, " +

                COLUMN_STATUS + " text not null default 'off', " +
                COLUMN_SAMPLE + " text not null default '1', " +
                COLUMN_SAMPLE_TYPE + " text not null default ''," +
                COLUMN_CYCLE + " text not null default '1', " +
                COLUMN_CYCLE_TYPE + " text not null default 'once', " +
				COLUMN_EXACT + " text not null default 'false', " +
				COLUMN_SERVICE_KEY + " text not null default '', " +

				COLUMN_DATA + " text not null default '')";
    }
    
    /**
     * getAllColumns hands this order to the base class; convertCursorToModel looks columns up by
     * name, so reordering does not affect it.
     */
    private String[] mAllColumns = {
            COLUMN_KEY,

            COLUMN_STATUS,
            COLUMN_SAMPLE,
            COLUMN_SAMPLE_TYPE,
            COLUMN_CYCLE,
            COLUMN_CYCLE_TYPE,
			COLUMN_EXACT,
			COLUMN_SERVICE_KEY,

			COLUMN_DATA
    };
    
    public long insertOrUpdate(JSONArray jsonArrayCategoryModels) {
        return super.upsert(TABLE, jsonArrayCategoryModels);
    }

    public long insertOrUpdate(JSONObject jsonObject) {
        return super.upsert(TABLE, jsonObject);
    }
    
    public void delete() {
        super.delete(TABLE);
    }

    /**
     * A null or empty key deletes nothing and never reaches the base delete; the one-item operator
     * list pairs Equals with the single key column.
     */
    public void deleteByKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            ArrayList<OPERATOR> operators = new ArrayList<>();
            operators.add(OPERATOR.Equals);
            super.delete(TABLE, new String[]{ConfigDataRepo.COLUMN_KEY}, new String[]{key}, operators);
        }
    }
    
    public List<ConfigDataModel> fetch() {
        return super.fetch(ConfigDataRepo.TABLE);
    }

    /**
     * Returns the first matching row, or null for an empty key or no match; because key is the
     * primary key, a non-empty key can match only one row.
     */
    public ConfigDataModel fetchByConfigKey(String key) {
        ConfigDataModel configDataModel = null;
        if (!TextUtils.isEmpty(key)) {
            ArrayList<OPERATOR> operators = new ArrayList<>();
            operators.add(OPERATOR.Equals);
            List<ConfigDataModel> configDataModelList = super.fetch(ConfigDataRepo.TABLE, new String[]{ConfigDataRepo.COLUMN_KEY}, new String[]{key}, null, operators);
            if (configDataModelList != null && configDataModelList.size() > 0) {
                configDataModel = configDataModelList.get(0);
            }
        }
        return configDataModel;
    }

    @Override
    protected String[] getAllColumns() {
        return mAllColumns;
    }
    
    @Override
    protected ConfigDataModel convertCursorToModel(Cursor cursor) {
		String key = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
		String status = cursor.getString(cursor.getColumnIndex(COLUMN_STATUS));
		String sample = cursor.getString(cursor.getColumnIndex(COLUMN_SAMPLE));
		String sampleType = cursor.getString(cursor.getColumnIndex(COLUMN_SAMPLE_TYPE));
		String cycle = cursor.getString(cursor.getColumnIndex(COLUMN_CYCLE));
		String cycleType = cursor.getString(cursor.getColumnIndex(COLUMN_CYCLE_TYPE));

		String serviceKey = cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_KEY));
		// Exact is stored as text; Boolean.valueOf gives true only for "true" in any letter case,
		// so the default 'false', null or any other text becomes false.
		boolean exact = Boolean.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_EXACT)));

		// The raw text goes to the model, which parses it and keeps null data when the JSON is
		// empty or invalid.
		String data = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));

        ConfigDataModel configDataModel = new ConfigDataModel(status, sample, sampleType, cycle, cycleType, exact, key, serviceKey, data);
        return configDataModel;
    }
}
