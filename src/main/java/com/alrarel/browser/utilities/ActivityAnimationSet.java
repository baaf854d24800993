/*
 * Resolves four activity transition animation ids (enter, exit, pop enter, pop exit) from the
 * given theme attributes, read through the platform's Animation_Activity style. Any attribute
 * without a value falls back to this app's open and close animations. The constructor reads
 * everything once, and the getters only return the stored ids.
 */
package com.alrarel.browser.utilities;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.alrarel.browser.R;

public class ActivityAnimationSet {
    private static final int[] defaultValues = new int[] {
            R.anim.activity_open_enter,
            R.anim.activity_close_exit,
            R.anim.activity_open_enter,
            R.anim.activity_close_exit
    };

    private int enterAnimation;
    private int exitAnimation;
    private int popEnterAnimation;
    private int popExitAnimation;

    public ActivityAnimationSet(Resources.Theme theme, int enterAttr, int exitAttr, int popEnterAttr, int popExitAttr) {
        int[] animationStyles = new int[] {
                enterAttr,
                exitAttr,
                popEnterAttr,
                popExitAttr
        };

        TypedArray animationAttributes = theme.obtainStyledAttributes(android.R.style.Animation_Activity, animationStyles);

        // Index i of the TypedArray matches slot i of animationStyles and defaultValues, so the
        // three arrays must keep the same order; an unresolved attribute takes the default at its
        // index.
        enterAnimation = animationAttributes.getResourceId(0, defaultValues[0]);
        exitAnimation = animationAttributes.getResourceId(1, defaultValues[1]);
        popEnterAnimation = animationAttributes.getResourceId(2, defaultValues[2]);
        popExitAnimation = animationAttributes.getResourceId(3, defaultValues[3]);

        animationAttributes.recycle();
    }

    public int getEnterAnimation() {
        return enterAnimation;
    }

    public int getExitAnimation() {
        return exitAnimation;
    }

    public int getPopEnterAnimation() {
        return popEnterAnimation;
    }

    public int getPopExitAnimation() {
        return popExitAnimation;
    }

}
