/*
 * Pages a row of views horizontally and snaps scrolling to whole pages. setFeaturePages puts the
 * given views into one horizontal LinearLayout child and installs a touch listener that hands
 * events to a gesture detector first. A fast, long enough fling moves one page; otherwise the
 * release snaps to the nearest page. onInterceptTouchEvent records the position the fling check
 * measures from, and lets mostly vertical drags go to the children. activePage is shared by both
 * paths and by updateLayout, which resizes pages to the display width after a configuration
 * change. Listeners hear when a touch starts and when the page index changes.
 */
package com.alrarel.browser.customviews.swipelayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

import java.util.ArrayList;

public class SwipeLayout extends HorizontalScrollView
{
    /**
     * Minimum horizontal travel in pixels, measured from lastX, that onFling needs before it turns
     * a page. Below it, onFling returns false and the release snap handles the gesture.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    /**
     * Minimum fling speed, in the pixels per second GestureDetector reports, below which onFling
     * returns false.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private GestureDetectorCompat gestureDetector;

    private ArrayList<Listener> listeners = new ArrayList<Listener>();

    /**
     * Written by onInterceptTouchEvent. lastX and lastY hold the latest touch position; xDistance
     * and yDistance hold the summed absolute movement since the last ACTION_DOWN.
     */
    private float lastX, lastY, xDistance, yDistance;

    private ArrayList<View> pages = null;
    /**
     * Index of the page currently snapped to. The fling and the release snap both change it, and
     * each compares it with its old value to decide whether listeners are told.
     */
    private int activePage = 0;

    /**
     * Sent as the third value of the SHORTCUTS VISIT count logged when page 1 becomes active.
     */
    private int shortcutsVariant = 0;

    /**
     * onPageChanging runs on every intercepted ACTION_DOWN, before the gesture's outcome is known.
     * onPageChanged runs only when activePage ends at a different index.
     */
    public interface Listener {
        void onPageChanged(int newPage);
        void onPageChanging();
    }

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addOnPageChangedListener(Listener listener){
        listeners.add(listener);
    }

    public void clearPageChangedListeners(){
        listeners.clear();
    }

    /**
     * Must run before updateLayout and removeAllViews, which rely on the container child and the
     * pages list created here. Views are placed left to right in list order, so list index i is
     * page i.
     */
    public void setFeaturePages(ArrayList<View> fragmentList) {
        LinearLayout container = new LinearLayout(getContext());

        LinearLayoutCompat.LayoutParams container_linear_layout =
                new LinearLayoutCompat.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

        container.setLayoutParams(container_linear_layout);
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Returning false leaves touches on the container unhandled, so they pass back up to this
        // view.
        container.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Copies the list, so later changes to the caller's list do not change the page count that
        // onFling clamps to.
        pages = new ArrayList<View>(fragmentList);

        this.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onDown returns true, so the detector reports every ACTION_DOWN as handled. It
                // also returns true for an UP that ended in an accepted fling, which skips the
                // snap below.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    int lastActivePage = activePage;
                    // Rounds to the nearest page. With width 1080 and scrollX 700, (700 + 540) /
                    // 1080 = 1, so it scrolls to 1080. At scrollX 500 the result is 1040 / 1080 =
                    // 0, so it returns to 0.
                    activePage = ((scrollX + (featureWidth / 2)) / featureWidth);
                    int scrollTo = activePage * featureWidth;

                    smoothScrollTo(scrollTo, 0);

                    if(lastActivePage != activePage)
                        callPageChangedListeners(activePage);

                    return true;
                }
                return false;
            }
        });

        gestureDetector = new GestureDetectorCompat(getContext(), new SwipeGestureDetector());

        for(View pane : pages)
        {
            container.addView(pane);
        }

        addView(container);
        this.setHorizontalScrollBarEnabled(false);
    }

    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector report ACTION_DOWN as handled, so the touch
            // listener consumes it.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if(Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
                    return false;

                // Distance is taken from lastX, the last position seen by onInterceptTouchEvent,
                // not from e1. A positive value means the finger ended to the left of that point.
                float distanceX = lastX - e2.getX();
                if(Math.abs(distanceX) < SWIPE_MIN_DISTANCE)
                    return false;

                int featureWidth = getMeasuredWidth();
                int lastActivePage = activePage;

                // Moves exactly one page and clamps at the ends. With 3 pages and activePage 2, a
                // leftward fling keeps 2, so no listener is called, though the view still scrolls
                // to 2 * width.
                if(distanceX > 0) {
                    // toLeft
                    activePage = activePage < (pages.size() - 1) ? activePage + 1 : (pages.size() - 1);
                } else {
                    // toRight
                    activePage = activePage > 0 ? (activePage - 1) : 0;
                }

                smoothScrollTo((featureWidth * activePage), 0);
                if(lastActivePage != activePage)
                    callPageChangedListeners(activePage);

                return true;
            } catch (Exception e) {
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }

    }

    private void callPageChangedListeners(int activePage) {
        // Page 1 visits are counted before listeners run, tagged with shortcutsVariant.
        if(activePage == 1) {
            CounterClient.count(
                    TrackingStrings.SHORTCUTS.value(), TrackingStrings.VISIT.value(), Integer.toString(shortcutsVariant)
            );
        }

        for(Listener listener : listeners) {
            listener.onPageChanged(activePage);
        }
    }

    private void callPageChangingListeners() {
        for(Listener listener : listeners){
            listener.onPageChanging();
        }
    }

    /**
     * Tracks touches headed for the pages. The superclass decides interception, except during a
     * move that has so far been more vertical than horizontal.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture resets the summed distances and starts from this point, which is
                // also where onFling measures from.
                xDistance = yDistance = 0f;
                lastX = event.getX();
                lastY = event.getY();
                callPageChangingListeners();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = event.getX();
                final float curY = event.getY();

                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;

                // After movement such as 30 px across and 80 px down, this returns false, so the
                // child keeps the gesture instead of the horizontal scroll.
                if (xDistance < yDistance) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Sets every page's width to the display width in pixels. After 200 ms it jumps, without
     * animation, to activePage times that width so the current page stays in view. Expects the
     * first child to be the LinearLayout added by setFeaturePages.
     */
    public void updateLayout(){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;
        LinearLayout linearLayout = (LinearLayout) getChildAt(0);
        int itemCount = linearLayout.getChildCount();
        for(int i = 0 ; i < itemCount ; i++) {
            View item = linearLayout.getChildAt(i);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            // Changes the existing layout params object in place; it is not passed back through
            // setLayoutParams.
            params.width = width;
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo((activePage * width), 0);
            }
        }, 200);
    }

    @Override
    public void removeAllViews() {
        // Keeps the pages list in step with the children being removed.
        pages.clear();
        super.removeAllViews();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the pages to the display width whenever the configuration changes, for example on
        // rotation.
        updateLayout();
    }

    public void setShortcutsVariant(int shortcutsVariant) {
        this.shortcutsVariant = shortcutsVariant;
    }

}
