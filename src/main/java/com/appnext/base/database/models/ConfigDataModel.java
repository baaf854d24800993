/*
 * Holds one configuration entry: scheduling strings, an exact flag, keys and an optional JSON
 * payload, which the constructor parses once. The typed getters read from that payload and return
 * the caller's default when there is no payload, when the key is missing or holds JSON null, or
 * when the value can't be converted.
 */
package com.appnext.base.database.models;

import android.text.TextUtils;

import org.json.JSONObject;

public class ConfigDataModel extends DatabaseModel {

	private String mStatus;
	private String mSample;
	private String mSampleType;
	private String mCycle;
	private String mCycleType;
	private String mKey;
	private boolean mExact;
	private String mServiceKey;
	private JSONObject mData;

	public ConfigDataModel(String status, String sample, String sampleType, String cycle, String cycleType, boolean exact, String key, String serviceKey, String data) {
		this.mStatus = status;
		this.mSample = sample;
		this.mSampleType = sampleType;
		this.mCycle = cycle;
		this.mCycleType = cycleType;
		this.mKey = key;
		this.mExact = exact;
		this.mServiceKey = serviceKey;

		// Null or empty text leaves mData null, and so does text that fails to parse, so bad data
		// never makes the constructor throw and every typed getter falls back to its default.
		if (TextUtils.isEmpty(data)) {
			mData = null;
		} else {
			try {
				mData = new JSONObject(data);
			} catch (Throwable t) {
				mData = null;
			}
		}
	}

	public String getStatus() {
		return mStatus;
	}

	public String getSample() {
		return mSample;
	}

	public String getSampleType() {
		return mSampleType;
	}

	public String getCycle() {
		return mCycle;
	}

	public String getCycleType() {
		return mCycleType;
	}

	public String getKey() {
		return mKey;
	}

	public String getServiceKey() {
		return mServiceKey;
	}

	public boolean isExact() {
		return mExact;
	}

	public JSONObject getData() {
		return mData;
	}

	/**
	 * True only when the payload was parsed and the key maps to a non-null value; a key that holds
	 * JSON null counts as absent.
	 */
	private boolean isKeyExists(String key) {
		return mData != null && mData.has(key) && !mData.isNull(key);
	}

	public String getStringData(String key, String defaultValue) {
		String res = defaultValue;
		if(isKeyExists(key)){
			try {
				res = mData.getString(key);
			}catch (Throwable t){}
		}
		return res;
	}

	/**
	 * JSONObject.getLong also converts numeric strings, so "12" gives 12, while non-numeric text
	 * throws and the default is kept.
	 */
	public long getLongData(String key, long defaultValue) {
		long res = defaultValue;
		if(isKeyExists(key)){
			try {
				res = mData.getLong(key);
			}catch (Throwable t){}
		}
		return res;
	}

	public int getIntData(String key, int defaultValue) {
		int res = defaultValue;
		if(isKeyExists(key)){
			try {
				res = mData.getInt(key);
			}catch (Throwable t){}
		}
		return res;
	}

	public boolean getBoolData(String key, boolean defaultValue) {
		boolean res = defaultValue;
		if(isKeyExists(key)){
			try {
				res = mData.getBoolean(key);
			}catch (Throwable t){}
		}
		return res;
	}
}
