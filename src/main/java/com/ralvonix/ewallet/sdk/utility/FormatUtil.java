package com.ralvonix.ewallet.sdk.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;

import com.ralvonix.ewallet.sdk.helper.LocaleHelper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class FormatUtil {
    /**
     * Binary units: 1 KB is 1,024 bytes, 1 MB is 1,048,576 and 1 GB is 1,073,741,824.
     */
    public static final long KILOBYTE_IN_BYTES = 1024;
    public static final long MEGABYTE_IN_BYTES = KILOBYTE_IN_BYTES * 1024;
    public static final long GIGABYTE_IN_BYTES = MEGABYTE_IN_BYTES * 1024;

    /**
     * Whitespace-only counts as blank, since trim strips every character up to U+0020.
     */
    public static boolean isBlank(final String value) {
        return (value == null || "".equals(value.trim()));
    }

    public static String formatCurrency(Float currencyValue, String currencyCode) {
        // A null Float throws NullPointerException on unboxing. BigDecimal takes the float's exact
        // binary value, so 0.1f becomes 0.100000001490116…. The currency format then rounds it to
        // the currency's digits.
        return formatCurrency(new BigDecimal(currencyValue), currencyCode);
    }

    /**
     * Convert a BigDecimal to a currency formatted String, respecting the currency and using Locale rules
     * for displaying the value as currency.
     *
     * @param currencyValue The currency value to be formatted
     * @param currencyCode  Three-letter ISO 4217 currency code, ie. "PHP", "INR"
     *
     * @return a String representation of formatted currency.
     */
    public static String formatCurrency(BigDecimal currencyValue, String currencyCode) {
        // Symbol placement and separators follow the default locale; only the currency comes from
        // currencyCode. An unknown code makes Currency.getInstance throw IllegalArgumentException.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setCurrency(Currency.getInstance(currencyCode));
        // Use grouping separators
        numberFormat.setGroupingUsed(true);
        return numberFormat.format(currencyValue);
    }

    /**
     * Returns a formatted string in kilobytes.
     *
     * @param bytes       The bytes to construct a string of kilobytes.
     * @param numDecimals The number of digits to include after the decimal point.
     */
    public static String formatBytesAsKiB(final long bytes, final int numDecimals) {
        // numDecimals must be zero or more for the template to be valid. With 2, 1,536 bytes
        // formats as "1.50", using the default locale's decimal separator.
        String formatTemplate = "%01." + numDecimals + "f";
        return String.format(formatTemplate, (bytes / ((double)KILOBYTE_IN_BYTES)));
    }

    /**
     * Returns a formatted string in megabytes.
     *
     * @param bytes       The bytes to construct a string of megabytes.
     * @param numDecimals The number of digits to include after the decimal point.
     */
    public static String formatBytesAsMiB(final long bytes, final int numDecimals) {
        String formatTemplate = "%01." + numDecimals + "f";
        return String.format(formatTemplate, (bytes / ((double)MEGABYTE_IN_BYTES)));
    }

    /**
     * Returns a formatted string in gigabytes.
     *
     * @param bytes       The bytes to construct a string of gigabytes.
     * @param numDecimals The number of digits to include after the decimal point.
     */
    public static String formatBytesAsGiB(final long bytes, final int numDecimals) {
        String formatTemplate = "%01." + numDecimals + "f";
        return String.format(formatTemplate, (bytes / ((double)GIGABYTE_IN_BYTES)));
    }

    /**
     * Returns a string in kilobytes, megabytes or gigabytes.
     *
     * @param bytes        The bytes to construct a string.
     * @param numDecimals  The number of decimal places to include.
     */
    public static String formatBytes(final long bytes, final int numDecimals) {
        // If more than 800 MB, show in GB
        // If more than 800 KB, show in MB
        // Otherwise show in KB

        if (Math.abs(bytes) > (800 * MEGABYTE_IN_BYTES)) {
            // 800 MB is 838,860,800 bytes. So 900 MB prints as "0.88" in GB, and 800 KB (819,200
            // bytes) is the MB threshold.
            return formatBytesAsGiB(bytes, numDecimals);
        }

        if (Math.abs(bytes) > (800 * KILOBYTE_IN_BYTES)) {
            return formatBytesAsMiB(bytes, numDecimals);
        }

        // Math.abs(Long.MIN_VALUE) stays negative, so that value falls through to KB.
        return formatBytesAsKiB(bytes, numDecimals);
    }

    public static String formatBytesRoundUp(final long bytes) {
        double displayBytes; // Value that will be output (may be gigabytes, megabytes or kilobytes)
        String unit; // The unit of byte measurement

        // 950 KB is 972,800 bytes. So 960 KB (983,040 bytes) becomes ceil(0.9375) and prints
        // "1MB", with Locale.ENGLISH and no space before the unit.
        if (Math.abs(bytes) > (950 * MEGABYTE_IN_BYTES)) {
            displayBytes = bytes / ((double)GIGABYTE_IN_BYTES);
            unit = "GB";
        } else if (Math.abs(bytes) > (950 * KILOBYTE_IN_BYTES)) {
            displayBytes = bytes / ((double)MEGABYTE_IN_BYTES);
            unit = "MB";
        } else {
            // Small negatives round toward zero: ceil(-0.5) is -0.0, which casts to 0 and prints
            // "0KB".
            displayBytes = bytes / ((double)KILOBYTE_IN_BYTES);
            unit = "KB";
        }

        // Round up and return as an integer
        return String.format(Locale.ENGLISH, "%d%s", (int)Math.ceil(displayBytes), unit);
    }

    /**
     * Format bytes by unit, with 2 digits after the decimal point for gigabytes and none
     * otherwise.
     */
    public static String formatBytesByUnit(final long bytes) {
        // Same 800 thresholds as the branches below, so GB gets two decimals and MB or KB none.
        // For example, 900 MB gives "0.88" and 1,000,000 bytes gives "1".
        String unit = getUnitForByteCount(bytes);
        int decimal = 0;
        if (unit.equals("GB")) {
            decimal = 2;
        }

        if (Math.abs(bytes) > (800 * MEGABYTE_IN_BYTES)) {
            return formatBytesAsGiB(bytes, decimal);
        }

        if (Math.abs(bytes) > (800 * KILOBYTE_IN_BYTES)) {
            return formatBytesAsMiB(bytes, decimal);
        }

        return formatBytesAsKiB(bytes, decimal);
    }

    /**
     * Returns the unit of measurement for {@param bytes}.
     */
    public static String getUnitForByteCount(final long bytes) {
        if (Math.abs(bytes) > (800 * MEGABYTE_IN_BYTES)) {
            return "GB";
        }

        if (Math.abs(bytes) > (800 * KILOBYTE_IN_BYTES)) {
            return "MB";
        }

        return "KB";
    }

    /**
     * Returns a string in kilobytes, megabytes or gigabytes, with two decimal places for
     * gigabytes and one otherwise.
     */
    public static String formatBytesWithVariablePrecision(final long bytes) {
        // If more than 800 MB, use two decimal places (GB)
        // If more than 800 KB, use one decimal place (MB)
        // Otherwise use one decimal place (KB)

        if (Math.abs(bytes) > (800 * MEGABYTE_IN_BYTES)) {
            return formatBytesAsGiB(bytes, 2);
        }

        if (Math.abs(bytes) > (800 * KILOBYTE_IN_BYTES)) {
            return formatBytesAsMiB(bytes, 1);
        }

        return formatBytesAsKiB(bytes, 1);
    } // formatBytesWithVariablePrecision

    /**
     * Returns {@param bytes} formatted as a string by the byte amount, suffixed with a
     * unit of measurement (kilobytes, megabytes, or gigabytes).
     */
    public static String formatBytesWithUnit(final long bytes) {
        // Both calls use the same 800 thresholds, so number and unit agree. For example, 2,000,000
        // bytes gives "1.9 MB".
        return String.format("%s %s",
            formatBytesWithVariablePrecision(bytes),
            getUnitForByteCount(bytes));
    } // formatBytesWithUnit

    /**
     * Returns a string with all characters other than digits and dots removed.
     */
    public static String takeDigits(String input) {
        // Throws on null. \d matches ASCII digits only, and every dot is kept: "1,234.50 PHP"
        // becomes "1234.50".
        return input.replaceAll("[^\\d.]", "");
    } // takeDigits

    /**
     * Returns a string with locale formatted number.
     */
    public static String formatNumber(Context context, String number) {
        String phone;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The country ISO guides formatting of numbers without a country prefix. A null result
            // for an unformattable number gives the number as it came, below.
            phone = PhoneNumberUtils.formatNumber(number, LocaleHelper.getCountry(context));
        } else {
            phone = PhoneNumberUtils.formatNumber(number);
        }
        // Non-breaking spaces keep the number from being split across lines.
        return FormatUtil.isBlank(phone) ? number : phone.replace(" ", "\u00A0");  // Non-breaking space
    } // formatNumber

    /**
     * Get html processed text with default flags.
     *
     * @param html the HTML or string to be processed
     * @return the processed text
     */
    @SuppressLint("InlinedApi")
    public static Spanned fromHtml(String html) {
        // Compact mode separates block elements with single line breaks.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.FROM_HTML_MODE_COMPACT : 0;
        return fromHtml(html, flags);
    }

    /**
     * Process html text with given flags.
     *
     * @param html  the HTML or string to be processed
     * @param flags {@link Html#FROM_HTML_OPTION_USE_CSS_COLORS},
     *              {@link Html#FROM_HTML_MODE_COMPACT},
     *              {@link Html#FROM_HTML_SEPARATOR_LINE_BREAK_DIV},
     *              {@link Html#FROM_HTML_SEPARATOR_LINE_BREAK_LIST},
     *              {@link Html#FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM},
     *              {@link Html#FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH}
     * @return the processed string
     */
    public static Spanned fromHtml(String html, int flags) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, flags);
        } else {
            // Below N the flags are ignored and the legacy parser is used.
            spanned = Html.fromHtml(html);
        }
        return spanned;
    }

    /**
     * Check if two strings are equal. Either string can be null.
     *
     * @param source the source string to be checked
     * @param target the target string
     * @return {@code true} if both are null or the source is equal to the target
     */
    public static boolean equal(String source, String target) {
        // Two nulls are equal; a null and a non-null are not.
        if (source == null) {
            return target == null;
        } else {
            return source.equals(target);
        }
    }
}
