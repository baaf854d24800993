/*
 * Gives a RelativeLayout a level-driven rounded background at the midpoint level and makes the
 * layout square from its width. setTint recolours that background on a mutated copy.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alrarel.browser.R;

public class HalfCircleBgRelativeLayout extends RelativeLayout {

    public HalfCircleBgRelativeLayout(final Context context) {
        super(context);
        init(context);
    }

    public HalfCircleBgRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HalfCircleBgRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_bg));
        // Levels run from 0 to 10000, so 5000 is the midpoint; only a level-aware drawable changes
        // its appearance with it.
        getBackground().setLevel(5000);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        /**
         * measure with the width spec for both dimensions,
         *  giving this layout a square aspect ratio (1:1)
         */

        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * mutate gives the background its own state, so the tint does not spread to other views using
     * the same drawable resource. The wrapped drawable then replaces the background.
     */
    public void setTint(int color){
        Drawable newbg = DrawableCompat.wrap(getBackground()).mutate();
        DrawableCompat.setTint(newbg, color);
        setBackground(newbg);
    }
}
