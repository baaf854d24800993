/*
 * Assorted string helpers: blank checks, sorting a set into a list, HTML parsing across API
 * levels, byte sizes formatted with a unit, phone number formatting, joining lists and short
 * relative-time labels. For byte sizes, formatBytesWithUnit joins formatBytesWithVariablePrecision
 * and getUnitForByteCount. Both pick their branch with the same BYTES_75PCNT_THRESHOLD
 * comparisons, so the number and the unit always agree.
 */
package com.alrarel.browser.utilities;

import android.content.res.Resources;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alrarel.browser.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.chromium.base.ContextUtils;

public class StringUtils {
    public static boolean isBlank(CharSequence s) {
        // trim strips only characters at or below a space, so other Unicode whitespace still
        // counts as content.
        return s == null || "".equals(s.toString().trim());
    }

    public static boolean isAnyBlank(String... strs) {
        for (String s : strs) if (isBlank(s)) return true;
        return false;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Only null or empty falls back to def; a whitespace-only string is returned as it is.
     */
    public static String stringOrDefault(String s, String def) {
        return TextUtils.isEmpty(s) ? def : s;
    }

    public static String capitalizeFirstLetter(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // Only the first character is uppercased, using the default locale; the rest is left
        // unchanged.
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    /**
     * The %02x format adds 256 to a negative byte, so each byte gives exactly two lowercase hex
     * digits; for example {0x0A, -1} becomes "0aff".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }

        return builder.toString();
    }

    /**
     * The set is copied into an array and sorted in natural string order. A null set gives an
     * empty ArrayList, while the Arrays.asList result is fixed-size and cannot grow.
     */
    public static List<String> orderSet(Set<String> allBookmarkUrlsSet) {
        List<String> allBookmarkUrlsList;
        if(allBookmarkUrlsSet == null) {
            allBookmarkUrlsList = new ArrayList<>();
        } else {
            Iterator<String> itr = allBookmarkUrlsSet.iterator();

            int i = 0;
            String dupArray[] = new String[allBookmarkUrlsSet.size()];

            while(itr.hasNext()) {
                dupArray[i] = itr.next();
                i++;
            }

            Arrays.sort(dupArray);
            allBookmarkUrlsList = Arrays.asList(dupArray);
        }
        return allBookmarkUrlsList;
    }

    /**
     * API 24 and later take the flags overload; older versions use the one-argument form.
     */
    public static Spanned fromHtmlCompat(String html) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static String formatBytesAsKiB(long numBytes, int precision)
    {
        // With precision 1 the pattern is "%01.1f", so 1536 bytes becomes "1.5".
        String formatString = "%01." + precision + "f";
        return String.format(Locale.getDefault(), formatString, numBytes / 1024.0);
    }

    public static String formatBytesAsMiB(long numBytes, int precision)
    {
        String formatString = "%01." + precision + "f";
        return String.format(Locale.getDefault(), formatString, numBytes / 1024.0 / 1024.0);
    }

    public static String formatBytesAsGiB(long numBytes, int precision)
    {
        String formatString = "%01." + precision + "f";
        return String.format(Locale.getDefault(), formatString, numBytes / 1024.0 / 1024.0 / 1024.0);
    }

    /**
     * 600 * 4 / 3 = 800, so the unit switches above 800 KiB and above 800 MiB.
     */
    public static final long BYTES_75PCNT_THRESHOLD = 600 * 4 / 3;

    public static String getUnitForByteCount(long numBytes)
    {
        final Resources res = ContextUtils.getApplicationContext().getResources();
        // Above 838,860,800 bytes the unit is gb and above 819,200 bytes it is mb; abs lets
        // negative sizes take the same branch.
        return (Math.abs(numBytes) > BYTES_75PCNT_THRESHOLD * 1024 * 1024) ? res.getString(R.string.gb)
               : (Math.abs(numBytes) > BYTES_75PCNT_THRESHOLD * 1024) ? res.getString(R.string.mb)
               : res.getString(R.string.kb);
    }

    public static String formatBytesWithVariablePrecision(long numBytes)
    {
        int precision = 0;

        // Only the GiB branch can show one decimal, and only when the value has a fraction.
        // 1,610,612,736 bytes gives "1.5", exactly 1 GiB gives "1", and 900,000 bytes in MiB
        // rounds to "1".
        return (Math.abs(numBytes) > BYTES_75PCNT_THRESHOLD * 1024 * 1024) ?
               formatBytesAsGiB(numBytes, (numBytes / 1024.0 / 1024.0 / 1024.0 != (int) (numBytes / 1024.0 / 1024.0 / 1024.0)) ? 1 : precision)
               : (Math.abs(numBytes) > BYTES_75PCNT_THRESHOLD * 1024) ?
               formatBytesAsMiB(numBytes, precision) :
               formatBytesAsKiB(numBytes, precision);
    }

    public static String formatBytesWithUnit(long numBytes)
    {
        // The number and the resource unit string, separated by one space.
        return String.format("%s %s", formatBytesWithVariablePrecision(numBytes), getUnitForByteCount(numBytes));
    }

    /**
     * From API 21 the formatter uses the country from LocaleHelper. If formatting returns null,
     * the input is returned unchanged.
     */
    public static String formatNumber(String inputNumber) {
        String formattedNumber = inputNumber;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            formattedNumber = PhoneNumberUtils.formatNumber(inputNumber, LocaleHelper.getCountry());
        } else {
            formattedNumber = PhoneNumberUtils.formatNumber(inputNumber);
        }

        return formattedNumber != null ? formattedNumber : inputNumber;
    }

    /**
     * A delimiter is appended after every item and the trailing one is cut off; ["a","b"] with ","
     * gives "a,b," and then "a,b".
     */
    public static String join(List<String> list, String delim) {

        StringBuilder sb = new StringBuilder();

        for (String item : list) {
            sb.append(item);
            sb.append(delim);
        }

        String result = sb.toString();

        if (result.length() >= 2) {
            result = result.substring(0, result.length() - delim.length());
        }
        return result;
    }

    /**
     * For example "com.example.app" becomes "HAS_COM_EXAMPLE_APP"; Locale.US keeps the uppercasing
     * independent of the device language.
     */
    public static String generateKeywordFromPackageId(String pkg) {
        return "HAS_" + pkg.toUpperCase(Locale.US).replace('.', '_');
    }

    /**
     * Grouping separators follow the default locale; in a US locale 1234567 becomes "1,234,567".
     */
    public static String formatPointsText(long points) {
        NumberFormat nf = NumberFormat.getIntegerInstance();
        nf.setGroupingUsed(true);
        return nf.format(points);
    }

    /**
     * Outer whitespace is trimmed first, so "  a b " gives 2. An empty or blank input still gives
     * 1, because splitting "" yields one empty element.
     */
    public static int getNumberOfWords(String input) {
        return input.trim().split("\\s+").length;
    }

    /**
     * Keeps digits and dots only; "$1,234.50" becomes "1234.50".
     */
    public static String takeDigits(String input) {
        return input.replaceAll("[^\\d.]", "");
    }

    /**
     * Any difference under 15 minutes, including a time in the future, returns the "now" string.
     * Otherwise only the plural English words are shortened, so "3 hours ago" becomes "3h ago".
     */
    public static String getRelativeTimeSpan(long time) {
        long diff = System.currentTimeMillis() - time;

        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        if (minutes < 15) {
            return ContextUtils.getApplicationContext().getString(R.string.now);
        }
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
            .replace(" minutes", "m")
            .replace(" hours", "h")
            .replace(" days", "d");

    }
}
