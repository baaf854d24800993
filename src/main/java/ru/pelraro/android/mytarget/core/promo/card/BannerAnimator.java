/*
 * Animates a promo card between a normal and an expanded state, in which two side panels shrink to
 * 70% toward their outer top corners, status and top text fade out, and a call-to-action or bottom
 * text fades in. All eight views come in through the constructor and are only read here; sizes are
 * taken from their measured dimensions when an animation starts, so the views must already be laid
 * out. Public methods choose a 300 ms or a zero duration and call the two private animate methods,
 * which build and start one AnimatorSet each. setOffset and disableAnimations change shared state
 * that the next animation reads.
 */
package ru.pelraro.android.mytarget.core.promo.card;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public final class BannerAnimator {

    private final View rightPanel;

    private final View leftPanel;

    private final View stateView;

    private final TextView topText;

    private final View ctaView;

    private final View imageContainer;

    private final View sideView;

    private final TextView bottomText;

    /**
     * Only disableAnimations sets this, and nothing clears it; once true, both animate methods
     * return at once, so it works as an off switch rather than tracking the current state.
     */
    private boolean expanded = false;

    /**
     * Extra vertical spacing in pixels: subtracted from the image shift and added twice to each
     * scaled panel height. It is read when expand runs, so set it first.
     */
    private int offset;

    /**
     * Milliseconds, used by expand and collapse; the instant variants pass 0 instead.
     */
    private final static int ANIMATION_DURATION = 300;

    public BannerAnimator(View leftPanel, View rightPanel, View stateView,
                          TextView topText, View ctaView, View imageContainer,
                          View sideView, TextView bottomText) {
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.stateView = stateView;
        this.topText = topText;
        this.ctaView = ctaView;
        this.imageContainer = imageContainer;
        this.sideView = sideView;
        this.bottomText = bottomText;
    }

    private void animateExpand(int duration) {

        // animations disabled or not supported
        if (expanded || Build.VERSION.SDK_INT < 14) {
            return;
        }

        // offsetX and width both hold the left panel's unscaled width, so the side view's shift
        // below equals the width the left panel loses by scaling.
        float offsetX = leftPanel.getMeasuredWidth();

        // scale down to 70%
        float scaleX = 0.7f;
        float scaleY = 0.7f;

        float width = leftPanel.getMeasuredWidth();

        // Pinning the left panel at its top-left and the right panel at its top-right makes them
        // shrink toward opposite outer corners, leaving room in the middle.
        leftPanel.setPivotX(0f);
        leftPanel.setPivotY(0f);

        rightPanel.setPivotX(rightPanel.getMeasuredWidth());
        rightPanel.setPivotY(0f);

        // Whichever of bottom text or CTA will be shown decides how far the image container may
        // move up; an empty bottom text selects the CTA's height.
        int bottomHeight;
        if (TextUtils.isEmpty(bottomText.getText().toString())) {
            bottomHeight = ctaView.getMeasuredHeight();
        } else {
            bottomHeight = bottomText.getMeasuredHeight();
        }
        // The image shift equals the height of the parts that fade out (top text plus status)
        // minus the height of the part that appears, minus offset.
        int offsetY = topText.getMeasuredHeight() + stateView.getMeasuredHeight() - bottomHeight - offset;

        // Lower bound is the height the left panel loses at 70%: a 200 px tall panel gives 60.
        int minOffsetY = (int) (leftPanel.getMeasuredHeight() - leftPanel.getMeasuredHeight() * 0.7F);

        if (offsetY < minOffsetY) {
            offsetY = minOffsetY;
        }

        // Scaled panel heights plus padding. With a 200 px left panel and offset 10, imageHeight
        // is 160; with a 400 px image container the shift is capped at 240. The right panel's
        // bound is checked only when the left one was not exceeded.
        int imageHeight = (int) (leftPanel.getMeasuredHeight() * 0.7F) + 2 * offset;
        int rightImageHeight = (int) (rightPanel.getMeasuredHeight() * 0.7F) + 2 * offset;

        if (offsetY > imageContainer.getMeasuredHeight() - imageHeight) {
            offsetY = imageContainer.getMeasuredHeight() - imageHeight;
        } else if (offsetY > imageContainer.getMeasuredHeight() - rightImageHeight) {
            offsetY = imageContainer.getMeasuredHeight() - rightImageHeight;
        }

        ObjectAnimator rightAnimX = ObjectAnimator.ofFloat(rightPanel, View.SCALE_X, scaleX);
        ObjectAnimator rightAnimY = ObjectAnimator.ofFloat(rightPanel, View.SCALE_Y, scaleY);
        ObjectAnimator leftAnimX = ObjectAnimator.ofFloat(leftPanel, View.SCALE_X, scaleX);
        ObjectAnimator leftAnimY = ObjectAnimator.ofFloat(leftPanel, View.SCALE_Y, scaleY);

        ObjectAnimator animAlphaState = ObjectAnimator.ofFloat(stateView, View.ALPHA, 0F);
        ObjectAnimator animAlphaTopText = ObjectAnimator.ofFloat(topText, View.ALPHA, 0F);
        ObjectAnimator animAlphaCTA = ObjectAnimator.ofFloat(ctaView, View.ALPHA, 1F);
        ObjectAnimator animAlphaImage = ObjectAnimator.ofFloat(imageContainer, View.ALPHA, 0.6F);

        // A 300 px left panel scales to 210, so the side view moves 90 px left to stay against it.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(sideView, View.TRANSLATION_X, -(offsetX - width * scaleX));
        ObjectAnimator translateY1 = ObjectAnimator.ofFloat(imageContainer, View.TRANSLATION_Y, offsetY);

        AnimatorSet set = new AnimatorSet();
        // Whichever bottom view was chosen becomes visible at the start so its fade-in shows. Top
        // text and status are made invisible only after their fade to 0 ends; top text is left
        // alone if empty.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (TextUtils.isEmpty(bottomText.getText().toString())) {
                    ctaView.setVisibility(View.VISIBLE);
                } else {
                    bottomText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!TextUtils.isEmpty(topText.getText().toString())) {
                    topText.setVisibility(View.INVISIBLE);
                }
                stateView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.playTogether(rightAnimX, rightAnimY, leftAnimX, leftAnimY, animAlphaState, animAlphaTopText, animAlphaCTA, animAlphaImage, translateY, translateY1);

        // With a duration of 0 the set still calls the listener, so visibility ends as it does
        // after an animated expand.
        set.setDuration(duration);

        set.start();
    }

    /**
     * Returns every animated property to its resting value (scale 1, alpha 1, translations 0) and
     * reverses the visibility changes of animateExpand. It needs no measurements, so it does not
     * depend on layout.
     */
    private void animateCollapse(int duration) {

        // animations disabled or not supported
        if (expanded || Build.VERSION.SDK_INT < 14) {
            return;
        }

        ObjectAnimator rightAnimY = ObjectAnimator.ofFloat(rightPanel, View.SCALE_Y, 1f);
        ObjectAnimator rightAnimX = ObjectAnimator.ofFloat(rightPanel, View.SCALE_X, 1f);
        ObjectAnimator leftAnimY = ObjectAnimator.ofFloat(leftPanel, View.SCALE_Y, 1f);
        ObjectAnimator leftAnimX = ObjectAnimator.ofFloat(leftPanel, View.SCALE_X, 1f);
        ObjectAnimator animAlphaState = ObjectAnimator.ofFloat(stateView, View.ALPHA, 1F);
        ObjectAnimator animAlphaTopText = ObjectAnimator.ofFloat(topText, View.ALPHA, 1F);
        ObjectAnimator animAlphaCTA = ObjectAnimator.ofFloat(ctaView, View.ALPHA, 0F);
        ObjectAnimator animAlphaImage = ObjectAnimator.ofFloat(imageContainer, View.ALPHA, 1F);

        ObjectAnimator translateY = ObjectAnimator.ofFloat(sideView, View.TRANSLATION_X, 0);
        ObjectAnimator translateY1 = ObjectAnimator.ofFloat(imageContainer, View.TRANSLATION_Y, 0);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(rightAnimY, rightAnimX, leftAnimY, leftAnimX, animAlphaState, animAlphaTopText, animAlphaCTA, animAlphaImage, translateY, translateY1);
        // Top text and status are shown at the start so they can fade back in; CTA and bottom text
        // are hidden only after their fade ends, and both are hidden regardless of which one
        // expand showed.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!TextUtils.isEmpty(topText.getText().toString())) {
                    topText.setVisibility(View.VISIBLE);
                }
                stateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ctaView.setVisibility(View.INVISIBLE);
                bottomText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        set.setDuration(duration);

        set.start();
    }

    public final void expand() {
        animateExpand(ANIMATION_DURATION);
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void collapse() {
        animateCollapse(ANIMATION_DURATION);
    }

    /**
     * Permanent for this instance: no method resets the flag, so all later expand and collapse
     * calls do nothing.
     */
    public final void disableAnimations() {
        this.expanded = true;
    }

    /**
     * Runs the same path with duration 0, jumping straight to the expanded layout.
     */
    public final void expandInstant() {
        animateExpand(0);
    }

    public final void collapseInstant() {
        animateCollapse(0);
    }
}
