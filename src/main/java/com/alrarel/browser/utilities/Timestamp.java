/*
 * Date and time helpers that format in the default time zone, plus unit constants for converting
 * milliseconds. getLocalDate takes "now" from Clock rather than the system, and produces the
 * "yyyy-MM-dd" day string that SessionUtil compares to count distinct days.
 * getReadableLocalDateString and getCurrentLocalHour read the system time directly.
 */
package com.alrarel.browser.utilities;

import com.ralvonix.apiclient.util.Clock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Timestamp {

    public static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";

    public static final String UI_SHORT_DATE = "dd/MM/yyyy";

    public static final String WORD_DATE_FORMAT = "MMM dd, yyyy";

    /**
     * Each constant builds on the one before: 60,000 ms a minute, 3,600,000 an hour, 86,400,000 a
     * day and 604,800,000 a week.
     */
    public static final long   SECOND_IN_MILLIS = 1000,
        MINUTE_IN_SECONDS = 60,
        MINUTE_IN_MILLIS = MINUTE_IN_SECONDS * 1000,
        HOUR_IN_SECONDS = 60 * MINUTE_IN_SECONDS,
        HOUR_IN_MILLIS = HOUR_IN_SECONDS * 1000,
        DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS,
        DAY_IN_SECONDS = 24 * HOUR_IN_SECONDS,
        WEEK_IN_MILLIS = 7 * DAY_IN_MILLIS;

    /**
     * A new formatter is built on each call, so callers never share a SimpleDateFormat instance.
     */
    public static SimpleDateFormat getFormatter(String format, Locale locale) {
        SimpleDateFormat fmt = new SimpleDateFormat(format, locale);
        fmt.setTimeZone(TimeZone.getDefault());
        return fmt;
    }

    public static String formatDate(long timestamp, String format, Locale locale) {
        return getFormatter(format, locale).format(new Date(timestamp));
    }

    /**
     * The SHORT style is chosen by the locale, so field order and separators differ between
     * locales.
     */
    public static String formatUIDateByLocale(long timestamp, Locale locale) {
        return DateFormat.getDateInstance(DateFormat.SHORT, locale).format(new Date(timestamp));
    }

    public static String getLocalDate() {
        return formatDate(Clock.getInstance().getTime(), SHORT_DATE_FORMAT, Locale.getDefault());
    }

    public static String getLocalDateFromTimestamp(Long timestamp) {
        return formatDate(timestamp, SHORT_DATE_FORMAT, Locale.getDefault());
    }

    public static String getWordDateFromTimestamp(Long timestamp) {
        return formatDate(timestamp, WORD_DATE_FORMAT, Locale.getDefault());
    }

    /**
     * Uses English month abbreviations whatever the device locale, and the day of month has no
     * zero padding.
     */
    public static String getReadableLocalDateString() {
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
        return sdf.format(currentDate);
    }

    /**
     * Calendar.HOUR is the 12-hour field, ranging 0 to 11.
     */
    public static Integer getCurrentLocalHour() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR);
    }

    /**
     * Subtracts the remainder modulo 86,400,000, which lands on a UTC day boundary; 90,000,000
     * becomes 86,400,000.
     */
    public static long floorMillisToDay(long millis) {
        return millis - millis % (24 * HOUR_IN_MILLIS);
    }
}
