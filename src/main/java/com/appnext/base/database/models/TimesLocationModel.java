/*
 * Holds one location sample: latitude and longitude as nullable Double objects, free-form extra
 * text and a date, all set in the constructor and read through getters.
 */
package com.appnext.base.database.models;

import java.util.Date;

public class TimesLocationModel extends DatabaseModel {
    private Double mLatitude;
    private Double mLongitude;
    private String mAdditionalData;
    private Date mDate;
    
    public TimesLocationModel(Double latitude, Double longitude, String additionalData, Date date) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mAdditionalData = additionalData;
        this.mDate = date;
    }
    
    public Double getLatitude() {
        return mLatitude;
    }
    
    public Double getLongitude() {
        return mLongitude;
    }
    
    public String getAdditionalData() {
        return mAdditionalData;
    }
    
    public Date getDate() {
        return mDate;
    }
}
