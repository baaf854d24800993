/*
 * Holds one collected value for the database layer: a primary key, a type, the value text, an
 * optional date and a data-type label. The constructors set these and the getters read them; no
 * other code here changes them.
 */
package com.appnext.base.database.models;

import java.util.Date;

public class CollectedDataModel extends DatabaseModel {
    private String mPrimaryKey;
    private String mType;
    private String mCollectedData;
    private Date mCollectedDataDate;
    private String mDataType;
    
    /**
     * Uses the type as the primary key as well and leaves the date null, so two values built this
     * way with the same type get the same key.
     */
    public CollectedDataModel(String type, String collectedData, String dataType) {
        this(type, type, collectedData, null, dataType);
    }
    
    /**
     * Keeps a separate primary key but still leaves the date null; only the five-argument
     * constructor sets a date.
     */
    public CollectedDataModel(String primaryKey, String type, String collectedData, String dataType) {
        this(primaryKey, type, collectedData, null, dataType);
    }
    
    public CollectedDataModel(String primaryKey, String type, String collectedData, Date collectedDataDate, String dataType) {
        this.mPrimaryKey = primaryKey;
        this.mType = type;
        this.mCollectedData = collectedData;
        this.mCollectedDataDate = collectedDataDate;
        this.mDataType = dataType;
    }
    
    public String getPrimaryKey() {
        return mPrimaryKey;
    }
    
    public String getType() {
        return mType;
    }
    
    public String getCollectedData() {
        return mCollectedData;
    }
    
    public Date getCollectedDataDate() {
        return mCollectedDataDate;
    }
    
    public String getDataType() {
        return mDataType;
    }
}
