/*
 * Draws letter-avatar bitmaps: a rounded square filled with one colour and a centred white letter.
 * generateLetterIcon takes the first character of a URL, picks the fill colour from the URL's
 * hash, and hands both to getLetterIcon, so the same URL always gets the same colour.
 */
package com.alrarel.browser.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.alrarel.browser.R;

import java.util.Locale;

public class IconsHelper {

    /**
     * There are 19 resource ids here; getIconColor indexes into them with the hash modulo the
     * array length, so adding or reordering entries changes the colour every URL gets.
     */
    public static final int[] DEFAULT_ICON_COLORS = {
            R.color.md_amber_500,
            R.color.md_blue_500,
            R.color.md_blue_grey_500,
            R.color.md_brown_500,
            R.color.md_cyan_500,
            R.color.md_deep_orange_500,
            R.color.md_deep_purple_500,
            R.color.md_green_500,
            R.color.md_grey_500,
            R.color.md_indigo_500,
            R.color.md_light_blue_500,
            R.color.md_lime_500,
            R.color.md_light_green_500,
            R.color.md_orange_500,
            R.color.md_pink_500,
            R.color.md_purple_500,
            R.color.md_red_500,
            R.color.md_teal_500,
            R.color.md_yellow_500
    };

    public static Bitmap getLetterIcon(String letter, int width, int height, int color) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        RectF rectF = new RectF(0, 0, width, height);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

        // The corner radius scales with size; for a 96x96 icon it is 96 / 7.5 = 12.8 px.
        canvas.drawRoundRect(rectF, width / 7.5f, height / 7.5f, paint);

        TextPaint textAlphabetPaint = new TextPaint();
        final Rect bounds = new Rect();

        // The glyph is two thirds of the width, for example a text size of 64 for a 96 px icon.
        textAlphabetPaint.setTextSize((float)((float)width * 2.0 / 3.0));
        textAlphabetPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textAlphabetPaint.setTextAlign(Paint.Align.CENTER);
        textAlphabetPaint.setAntiAlias(true);
        textAlphabetPaint.setColor(Color.WHITE);

        // Only the first character is measured, so letter must be at least one character long.
        textAlphabetPaint.getTextBounds(letter, 0, 1, bounds);

        // Text is centred horizontally by Align.CENTER. The baseline is pushed below the middle by
        // half the glyph's measured height, which vertically centres a glyph that sits on the
        // baseline.
        canvas.drawText(letter, width /2.0f,
                            height /2.0f + (float)(bounds.bottom - bounds.top)/2.0f,
                            textAlphabetPaint);

        return bitmap;
    }

    private static int getIconColor(String url, Context context) {
        // Integer.MIN_VALUE is mapped to 0 first because Math.abs leaves it negative, which would
        // make the array index negative.
        int hash = url.hashCode() == Integer.MIN_VALUE ? 0 : url.hashCode();
        hash = Math.abs(hash);
        if (hash <= 0) {
            hash = 0;
        }

        // Determine color to be used for the default favicon.
        int defaultColor =
                ContextCompat.getColor(context, DEFAULT_ICON_COLORS[hash % DEFAULT_ICON_COLORS.length]);
        return defaultColor;
    }

    public static Bitmap generateLetterIcon(String url, Context context, int width, int height) {

        // url must be non-empty, or substring(0, 1) throws. Uppercasing uses Locale.ENGLISH so
        // that the device locale cannot change the letter.
        String letter = url.substring(0, 1).toUpperCase(Locale.ENGLISH);

        return getLetterIcon(letter, width, height, getIconColor(url, context));
    }
}
