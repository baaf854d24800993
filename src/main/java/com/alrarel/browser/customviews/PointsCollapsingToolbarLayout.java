/*
 * Shows a point total as the collapsing toolbar's title, either set at once or counted from the
 * shown value to the new one by one reused ValueAnimator. This class is that animator's update
 * listener. currentPoints follows every displayed frame, so a new count starts from wherever the
 * previous one stopped.
 */
package com.alrarel.browser.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;

import com.alrarel.browser.utilities.StringUtils;

public class PointsCollapsingToolbarLayout extends CollapsingToolbarLayout implements ValueAnimator.AnimatorUpdateListener {
    public static final int ANIMATION_DURATION = 2500;

    private ValueAnimator animator;
    private boolean isAnimating = false;
    private int currentPoints = 0;


    public PointsCollapsingToolbarLayout(Context context) {
        super(context);
        init(context);
    }

    public PointsCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PointsCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    public void setPoints(int points, boolean animated) {
        if (animated) {
            setPoints(points);
        } else { // If not animated set a static Text
            // Cancelling stops a running count, so its later frames cannot overwrite the static
            // title.
            if (animator != null) animator.cancel();
            currentPoints = points;
            super.setTitle(StringUtils.formatPointsText(points));
        }
    }

    public void setPoints(int points) {
        if (animator != null) {
            if (isAnimating)
                animator.cancel();
            animator.setDuration(ANIMATION_DURATION);
            // For example, if the count is at 150 on its way to 300 and 500 arrives, the animator
            // is cancelled and restarts from 150 to 500 over 2500 ms.
            animator.setIntValues(currentPoints, points);
        } else {
            // The first animated call creates the animator with an easing interpolator and
            // registers this view as its listener.
            animator = ValueAnimator.ofInt(currentPoints, points);
            animator.setInterpolator(new FastOutSlowInInterpolator());
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(this);
        }
        animator.start();
        isAnimating = true;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int animValue = (Integer) animation.getAnimatedValue();
        super.setTitle(StringUtils.formatPointsText(animValue));
        // Storing each frame's value keeps currentPoints equal to what is on screen when a count
        // is cancelled partway.
        currentPoints = animValue;
    }
}
