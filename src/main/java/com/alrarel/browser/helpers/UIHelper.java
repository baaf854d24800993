/*
 * Small static helpers for views and drawables. They resolve resources with the application
 * context, tint or clear drawable color filters, and set sized compound drawables on a TextView.
 */
package com.alrarel.browser.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.widget.ImageView;
import android.widget.TextView;

import org.chromium.base.ContextUtils;

public class UIHelper {
    public static void setDrawableBackground(Activity activity, int resId, int drawableId) {
        activity.findViewById(resId).setBackground(AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), drawableId));
    }

    /**
     * A resource id of 0 or less leaves that side empty. Each loaded drawable gets bounds equal to
     * its intrinsic size, because setCompoundDrawables draws using the bounds it is given.
     */
    public static void setCompoundDrawables(TextView target, int start, int top, int end, int bottom) {
        Context context = ContextUtils.getApplicationContext();
        Drawable startDrawable = null, topDrawable = null, endDrawable = null, bottomDrawable = null;
        int height;

        if (start > 0) {
            startDrawable = AppCompatResources.getDrawable(context, start);
            height = startDrawable.getIntrinsicHeight();
            startDrawable.setBounds(0, 0, startDrawable.getIntrinsicWidth(), height);
        }

        if (top > 0) {
            topDrawable = AppCompatResources.getDrawable(context, top);
            height = topDrawable.getIntrinsicHeight();
            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), height);
        }

        if (end > 0) {
            endDrawable = AppCompatResources.getDrawable(context, end);
            height = endDrawable.getIntrinsicHeight();
            endDrawable.setBounds(0, 0, endDrawable.getIntrinsicWidth(), height);
        }

        if (bottom > 0) {
            bottomDrawable = AppCompatResources.getDrawable(context, bottom);
            height = bottomDrawable.getIntrinsicHeight();
            bottomDrawable.setBounds(0, 0, bottomDrawable.getIntrinsicWidth(), height);
        }

        target.setCompoundDrawables(startDrawable, topDrawable, endDrawable, bottomDrawable);
    }

    public static void clearImageFilters(ImageView imageView) {
        clearDrawableFilters(imageView.getDrawable());
    }

    public static void clearDrawableFilters(Drawable drawable) {
        // mutate keeps the filter change from reaching other drawables that share the same
        // constant state.
        drawable.mutate().setColorFilter(null);
    }

    public static void setImageColorRes(ImageView imageView, int colorResId) {
        setImageColor(imageView, getColor(colorResId));
    }

    public static void setImageColor(ImageView imageView, int color) {
        setDrawableColor(imageView.getDrawable(), color);
    }

    public static void setDrawableColor(Drawable drawable, int color) {
        // SRC_ATOP paints the color only over the drawable's existing pixels, so its transparent
        // areas stay transparent.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static int getColor(int colorId) {
        return ContextCompat.getColor(ContextUtils.getApplicationContext(), colorId);
    }
}
