/*
 * Opens and closes the basement panel, a card holding a paged ViewPager with a page indicator,
 * shown over a background view. BasementViewHolder keeps the views, the activity and the pager
 * adapter, and re-reads the incognito-dependent style each time the panel is prepared. openPartial
 * first restyles the panel and resets the pager through prepareForAnimation, then slides the card
 * up while a circular reveal runs on the pager. closePartial slides the card off and hides it at
 * the end. The background fades in and out when night mode is off. With night mode on, the
 * background is toggled at once and showHideNightModeOverlay is called with false on open and true
 * on close.
 */
package com.alrarel.browser.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.BasementPagerAdapter;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.ViewPagerIndicator;
import com.alrarel.browser.helpers.NightModeHelper;
import com.alrarel.browser.helpers.UIHelper;
import com.alrarel.browser.utilities.StyleUtils;

import org.chromium.base.ContextUtils;

public class BasementPartialPresenter {


    public static class BasementViewHolder {
        private View cardView;
        private View backgroundView;
        private ViewPager viewPager;
        private ViewPagerIndicator viewPagerIndicator;
        /**
         * This is the StyleUtils style for the current tab model. It is set in the constructor and
         * refreshed in prepareForAnimation, so colors follow a switch between incognito and normal
         * tabs.
         */
        private int style;
        private AlraRelBrowserActivity activity;
        /**
         * The adapter is created once in createViewPager and then reused; later updates only
         * reload its disabled states.
         */
        private BasementPagerAdapter basementPagerAdapter;

        public BasementViewHolder(AlraRelBrowserActivity activity, View cardView, View backgroundView) {
            this.activity = activity;
            this.cardView = cardView;
            this.backgroundView = backgroundView;
            int style = StyleUtils.getCurrentStyle(activity.getCurrentTabModel().isIncognito());
            this.style = style;
            this.createViewPager();
        }

        /**
         * Call this before opening. It makes the card visible, and the white background set here
         * is at once replaced by basementFillColor when update runs below.
         */
        public void prepareForAnimation() {
            style = StyleUtils.getCurrentStyle(activity.getCurrentTabModel().isIncognito());
            cardView.setPadding(0, 0, 0, 0);
            cardView.setBackgroundColor(Color.WHITE);
            cardView.setVisibility(View.VISIBLE);
            update();
        }

        public void update() {
            updateViewPager();
            updateColorsForMode();
        }

        private void createViewPager() {
            this.viewPager = (ViewPager) cardView.findViewById(R.id.alrarel_basement_pager);
            // createViewPager is only called from the constructor, where the adapter is still
            // null, so a new adapter is created here every time.
            if (this.basementPagerAdapter == null) {
                this.basementPagerAdapter = new BasementPagerAdapter(activity);
            }
            this.viewPager.setAdapter(this.basementPagerAdapter);
        }

        private void updateViewPager() {
            // Each update returns the pager to its first page, so the panel always opens on page
            // one.
            this.viewPager.setCurrentItem(0);

            Context c = ContextUtils.getApplicationContext();
            int pageIndicatorEnabledColor = StyleUtils.getStyledColor(c, style, R.attr.basementPageIndicatorEnabledColor);
            Drawable enabledDrawable = AppCompatResources.getDrawable(c, R.drawable.ic_hamburger_indicator_active);
            // The active and inactive indicator drawables are tinted from the style's enabled and
            // disabled color attributes before they are handed to the indicator.
            UIHelper.setDrawableColor(enabledDrawable, pageIndicatorEnabledColor);

            int pageIndicatorDisabledColor = StyleUtils.getStyledColor(c, style, R.attr.basementPageIndicatorDisabledColor);
            Drawable disabledDrawable = AppCompatResources.getDrawable(c, R.drawable.ic_hamburger_indicator_inactive);
            UIHelper.setDrawableColor(disabledDrawable, pageIndicatorDisabledColor);
            this.viewPagerIndicator = (ViewPagerIndicator) cardView.findViewById(R.id.alrarel_basement_pager_indicator);
            // The indicator is reconfigured on every update with the adapter's current page count
            // and the BASEMENT_PARTIAL tracking string.
            this.viewPagerIndicator.configure(this.basementPagerAdapter.getCount(),
                    enabledDrawable,
                    disabledDrawable,
                    ImageView.ScaleType.CENTER,
                    TrackingStrings.BASEMENT_PARTIAL.value());
            // Clearing the listeners first means repeated updates register the indicator as a page
            // listener only once.
            this.viewPager.clearOnPageChangeListeners();
            this.viewPager.addOnPageChangeListener(this.viewPagerIndicator);
            this.basementPagerAdapter.reloadDisabledStates();
        }

        private void updateColorsForMode() {
            Context c = ContextUtils.getApplicationContext();
            this.cardView.setBackgroundColor(StyleUtils.getStyledColor(c, style, R.attr.basementFillColor));
        }
    }

    private static final String TAG = BasementPartialPresenter.class.getSimpleName();

    /**
     * Animates the basement partial to close
     */
    public static void closePartial(final AlraRelBrowserActivity a, final BasementViewHolder viewHolder) {

        // Closing does not touch the view holder's pager or style; it only animates the views and
        // hides them.
        Animation closeAnimation = AnimationUtils.loadAnimation(a, R.anim.slide_off);
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The card stays visible while it slides and is set to GONE only when the
                // animation ends.
                viewHolder.cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        viewHolder.cardView.startAnimation(closeAnimation);

        // The background fade and the card slide start together. In night mode the background is
        // hidden at once instead of fading.
        if (!NightModeHelper.isNightModeOn()) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(a, R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    viewHolder.backgroundView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            viewHolder.backgroundView.startAnimation(fadeOutAnimation);
        } else {
            viewHolder.backgroundView.setVisibility(View.GONE);
            NightModeHelper.showHideNightModeOverlay(a, true);
        }

    }

    /**
     * Animates the basement partial to open
     * @param a current {@link AlraRelBrowserActivity}
     * @param viewHolder {@link BasementViewHolder} the view holder for a basement
     */
    public static void openPartial(final AlraRelBrowserActivity a, final BasementViewHolder viewHolder) {
        // The panel is restyled and the pager reset before the slide starts, so the first frame
        // already shows the current style and page one.
        viewHolder.prepareForAnimation();

        final Animation openAnimation = AnimationUtils.loadAnimation(a, R.anim.slide_up);

        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The reveal is centered horizontally on the card at the bottom edge of the pager,
                // and its radius grows from 0 to half the pager width. For example, a pager 1080
                // px wide ends at radius 540. The sizes are read when the animation starts, after
                // prepareForAnimation has made the card visible.
                ViewAnimationUtils.createCircularReveal(viewHolder.viewPager,
                        Math.round(viewHolder.cardView.getWidth() / 2F), viewHolder.viewPager.getHeight(),
                        0, viewHolder.viewPager.getWidth() / 2F).start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        viewHolder.cardView.startAnimation(openAnimation);

        if (!NightModeHelper.isNightModeOn()) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(a, R.anim.fade_in);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The background becomes visible only when its fade starts, not when
                    // openPartial is called.
                    viewHolder.backgroundView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            viewHolder.backgroundView.startAnimation(fadeInAnimation);
        } else {
            // In night mode the overlay call comes first, and the background is then shown without
            // animation.
            NightModeHelper.showHideNightModeOverlay(a, false);
            viewHolder.backgroundView.setVisibility(View.VISIBLE);
        }
    }
}
