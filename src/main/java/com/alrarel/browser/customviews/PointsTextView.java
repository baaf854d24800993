/*
 * Displays a points total as text, either set directly or counted from the shown value to a new
 * one by a single reused ValueAnimator. All the setPoints overloads end in the three-argument
 * form, which records the requested value in targetPoints. onAnimationUpdate writes each frame's
 * value to the text and to currentPoints. When a count finishes exactly on targetPoints, it runs
 * the optional end continuation.
 */
package com.alrarel.browser.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.StringUtils;

public class PointsTextView extends TextView implements ValueAnimator.AnimatorUpdateListener {
    public static final int ANIMATION_DURATION = 2500;

    private int currentPoints = 0;
    private int targetPoints = 0;
    private boolean isAnimating = false;
    private ValueAnimator animator = null;
    private Continuation<Void> onAnimationEnd;

    public PointsTextView(Context context) {
        super(context);
    }

    public PointsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPoints(int points) {
        setPoints(points, true, ANIMATION_DURATION);
    }

    public void setPoints(int points, boolean animated) {
        setPoints(points, animated, ANIMATION_DURATION);
    }

    public void setPoints(int points, boolean animated, int duration) {
        // The target is recorded on both paths, because the end check in onAnimationUpdate
        // compares frames against it.
        targetPoints = points;
        if (!animated) { // If not animated set a static Text
            if (animator != null) {
                animator.cancel();
                // isAnimating is cleared here because a cancelled count will not be cancelled
                // again by the next animated call.
                isAnimating = false;
            }
            currentPoints = points;
            setText(StringUtils.formatPointsText(points));
        } else {
            if (animator != null) {
                if (isAnimating)
                    animator.cancel();
                animator.setDuration(duration);
                // A new count starts from currentPoints, the last frame shown, so interrupting a
                // count causes no jump in the text.
                animator.setIntValues(currentPoints, points);
            } else {
                animator = ValueAnimator.ofInt(currentPoints, points);
                animator.setInterpolator(new FastOutSlowInInterpolator());
                animator.setDuration(duration);
                animator.addUpdateListener(this);
            }
            animator.start();
            isAnimating = true;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int animValue = (Integer) animation.getAnimatedValue();
        setText(StringUtils.formatPointsText(animValue));
        currentPoints = animValue;
        // Runs once, on the final frame of a count that reaches the target.
        if (animation.getAnimatedFraction() == 1f && animValue == targetPoints && onAnimationEnd != null) {
            // With a count from 0 to 100 interrupted at 40 by a request for 80, the restarted
            // count from 40 to 80 ends on the target and runs this; the continuation receives null
            // because its type is Void.
            onAnimationEnd.run(null);
        }
    }

    public void setOnAnimationEndContinuation(Continuation<Void> onAnimationEnd) {
        this.onAnimationEnd = onAnimationEnd;
    }

    /**
     * This is View's hook for the end of a view Animation; the ValueAnimator does not call it.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        isAnimating = false;
    }

    public void setNightMode(boolean enableNightMode) {
        // Night mode switches the text to medium gray; otherwise the text is white.
        setTextColor(ContextCompat.getColor(getContext(), (enableNightMode) ? R.color.mb_gray_medium : R.color.white));
    }

    /**
     * During a count this returns the frame last shown, not the final target.
     */
    public int getCurrentPoints() {
        return currentPoints;
    }
}
