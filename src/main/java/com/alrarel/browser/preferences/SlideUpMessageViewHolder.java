/*
 * Wraps a slide-up message card and its background overlay. The constructor finds and fills the
 * card's text and button, and callers attach click handlers for the button and the overlay.
 * openSlideUpMessage makes both views visible when the slide-up animation starts, and closeMessage
 * hides both when the slide-off animation ends. As a result, isVisible still returns true while
 * the close animation runs. The animation listeners hold the views only through weak references.
 * The MainPreferences argument is accepted but not stored.
 */
package com.alrarel.browser.preferences;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.utilities.StringUtils;

import java.lang.ref.WeakReference;

import org.chromium.chrome.browser.preferences.MainPreferences;

public class SlideUpMessageViewHolder {
    private TextView messageTextView;
    private Button button;
    private View backgroundView;
    private View cardView;

    /**
     * cardView must contain the main_message_content and slide_up_message_button views. The
     * message text set here is plain, while setMessageText renders HTML.
     */
    public SlideUpMessageViewHolder(View cardView,
                                    View backgroundView,
                                    String textMessage,
                                    String buttonMessage,
                                    MainPreferences mainPreferences) {
        this.cardView = cardView;
        this.backgroundView = backgroundView;

        this.messageTextView = (TextView) cardView.findViewById(R.id.main_message_content);
        this.messageTextView.setText(textMessage);

        this.button = (Button) cardView.findViewById(R.id.slide_up_message_button);
        this.button.setText(buttonMessage);
    }

    public void setButtonClickListener(View.OnClickListener clickListener) {
        this.button.setOnClickListener(clickListener);
    }

    public void setOverlayClickListener(View.OnClickListener clickListener) {
        this.backgroundView.setOnClickListener(clickListener);
    }

    public boolean isVisible() {
        return this.cardView.getVisibility() == View.VISIBLE;
    }

    public void setMessageText(String messageText) {
        // Unlike the constructor, this parses the text as HTML through StringUtils.fromHtmlCompat,
        // so markup in the string is rendered rather than shown literally.
        this.messageTextView.setText(StringUtils.fromHtmlCompat(messageText));
    }

    public void startAnimation(Animation animation) {
        this.cardView.startAnimation(animation);
    }

    public Animation getAnimation(Context c, int animationId) {
        return AnimationUtils.loadAnimation(c, animationId);
    }

    public void closeMessage(Context c) {

        Animation closeAnimation = getAnimation(c, R.anim.slide_off);
        // The listener holds only weak references, and it hides the views only if both are still
        // reachable when the animation ends.
        final WeakReference<View> weakBackgroundView = new WeakReference<View>(this.backgroundView);
        final WeakReference<View> weakCardView = new WeakReference<View>(this.cardView);
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View backgroundView = weakBackgroundView.get();
                View cardView = weakCardView.get();
                if (backgroundView != null && cardView != null) {
                    backgroundView.setVisibility(View.GONE);
                    cardView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Only the card animates. The background has no animation of its own and disappears
        // together with the card when the animation ends.
        this.cardView.startAnimation(closeAnimation);
    }

    public void openSlideUpMessage(Context c) {
        Animation openAnimation = getAnimation(c, R.anim.slide_up);

        final WeakReference<View> weakBackgroundView = new WeakReference<View>(this.backgroundView);
        final WeakReference<View> weakCardView = new WeakReference<View>(this.cardView);

        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                View backgroundView = weakBackgroundView.get();
                View cardView = weakCardView.get();
                if (backgroundView != null && cardView != null) {
                    // The padding reset and white background are applied at animation start, just
                    // before both views become visible, so the card slides up already styled.
                    cardView.setPadding(0, 0, 0, 0);
                    cardView.setBackgroundColor(Color.WHITE);
                    backgroundView.setVisibility(View.VISIBLE);
                    cardView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // This goes through startAnimation, which applies the animation to the card view only and
        // not to the background.
        startAnimation(openAnimation);
    }

}
