/*
 * Holds one app's foreground usage figures for one day and writes them as tab-separated records
 * for a device history report. Package name, day timestamp and last-installed time come from a
 * constructor; the foreground figures can be filled in later through setters, and the
 * three-argument constructor leaves them at zero. toString writes one record of seven fields, and
 * reportsToString joins records with newlines.
 */
package com.alrarel.browser.models.deviceapps;

import java.util.List;

/**
 * Representation of a device app for a device history report.
 * <p>
 * format: packageName\ttimestampDay\ttimeInForegroundTimestampStart\ttimeInForeground\tlastInstalled\ttimesInForeground\ttimeInForegroundFromEvents
 */
public class DeviceApp {
    /**
     * Appended after each record by reportsToString, including the last, so two records give
     * "r1\nr2\n".
     */
    private static final char RECORD_SEPARATOR = '\n';
    /**
     * Separates the seven fields inside one record written by toString.
     */
    private static final char PARAM_SEPARATOR = '\t';

    private String packageName;
    private long timestampDay;
    private long timeInForegroundTimestampStart;
    private long timeInForeground;
    private long lastInstalled;
    private int timesInForeground;
    private long timeInForegroundFromEvents;

    public DeviceApp(String packageName, long timestampDay, long lastInstalled) {
        this.packageName = packageName;
        this.timestampDay = timestampDay;
        this.lastInstalled = lastInstalled;
    }

    /**
     * Parameter order differs from the report order: lastInstalled comes before the foreground
     * fields here but after them in toString.
     */
    public DeviceApp(String packageName, long timestampDay, long lastInstalled, long timeInForeground, long timeInForegroundTimestampStart, int timesInForeground, long timeInForegroundFromEvents) {
        this.packageName = packageName;
        this.timestampDay = timestampDay;
        this.lastInstalled = lastInstalled;
        this.timeInForeground = timeInForeground;
        this.timeInForegroundTimestampStart = timeInForegroundTimestampStart;
        this.timesInForeground = timesInForeground;
        this.timeInForegroundFromEvents = timeInForegroundFromEvents;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getTimestampDay() {
        return timestampDay;
    }

    public long getTimeInForeground() {
        return timeInForeground;
    }

    public void setTimeInForeground(long timeInForeground) {
        this.timeInForeground = timeInForeground;
    }

    public long getTimeInForegroundTimestampStart() {
        return timeInForegroundTimestampStart;
    }

    public void setTimeInForegroundTimestampStart(long timeInForegroundTimestampStart) {
        this.timeInForegroundTimestampStart = timeInForegroundTimestampStart;
    }

    public int getTimesInForeground() {
        return timesInForeground;
    }

    public void setTimesInForeground(int timesInForeground) {
        this.timesInForeground = timesInForeground;
    }

    public long getTimeInForegroundFromEvents() {
        return timeInForegroundFromEvents;
    }

    public void setTimeInForegroundFromEvents(long timeInForegroundFromEvents) {
        this.timeInForegroundFromEvents = timeInForegroundFromEvents;
    }

    public long getLastInstalled() {
        return lastInstalled;
    }

    @Override
    public String toString() {
        // Field order must match the format in the class comment. For example a.b, day 100, start
        // 5, time 30, installed 90, count 2, events 28 gives "a.b\t100\t5\t30\t90\t2\t28".
        return this.getPackageName()
            + PARAM_SEPARATOR + this.getTimestampDay()
            + PARAM_SEPARATOR + this.getTimeInForegroundTimestampStart()
            + PARAM_SEPARATOR + this.getTimeInForeground()
            + PARAM_SEPARATOR + this.getLastInstalled()
            + PARAM_SEPARATOR + this.getTimesInForeground()
            + PARAM_SEPARATOR + this.getTimeInForegroundFromEvents();
    }

    /**
     * An empty list gives an empty string; a null list or a null element throws
     * NullPointerException.
     */
    public static String reportsToString(List<DeviceApp> reports){
        StringBuilder reportsStr = new StringBuilder();
        for (DeviceApp report : reports) {
            reportsStr.append(report.toString()).append(RECORD_SEPARATOR);
        }
        return reportsStr.toString();
    }
}
