package com.alrarel.browser.customviews.tooltips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alrarel.browser.R;
import com.alrarel.browser.customviews.TutorialRenderer;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.base.ContextUtils;

/**
 * This class represents the callouts that appear to highlight certain anchor views.
 */
public class Tooltip extends PopupWindow implements PopupWindow.OnDismissListener {

    private TutorialRenderer tutorialRenderer;
    private int xOffset = 0;
    private int yOffset = 0;

    private static final String TAG = Tooltip.class.getSimpleName();

    private View anchorView;

    /**
     * Without a layout there is no content view, so setOnClickListener needs a content view set
     * later.
     */
    public Tooltip(View anchorView) {
        super();
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnchorView(anchorView);
    }

    public Tooltip(View anchorView, int layoutId) {
        this(anchorView);

        // PopupWindow is reponsible for the popup window itself, but this can be extended by inflating
        // a layout file and use it as the content for the popup window.
        LayoutInflater inflater = LayoutInflater.from(anchorView.getContext());
        // Because the root is null, the layout's own root LayoutParams are ignored, and the
        // popup's width and height apply instead.
        View contentView = inflater.inflate(layoutId, null);
        setContentView(contentView);

        // Clear background in order to match contour of content view
        setBackgroundDrawable(null);

        // Dismissing the popup also removes the overlay, in onDismiss.
        setOnDismissListener(this);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * @return null if there is no key set
     */
    public String getCountKey(){
        return null;
    }

    public long getShowCount(){
        // With a blank key the count is always 0 and incrementShowCount does nothing, so once-only
        // checks keep passing.
        if(StringUtils.isBlank(getCountKey())) {
            return 0;
        } else {
            return SharedPrefs.getCount(getCountKey());
        }
    }

    protected void incrementShowCount(){
        if(!StringUtils.isBlank(getCountKey())) {
            SharedPrefs.incrementCount(getCountKey());
        }
    }

    /**
     * Horizontal and vertical offset of the callout in respect of the anchor view.
     * @param xOffset Horizontal offset in pixels
     * @param yOffset Vertical offset in pixels
     */
    public void setOffset(int xOffset, int yOffset){
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * Defines whether the callout should be presented to the user.
     * It is not called when the callout is shown with checkConditions set to false.
     * @return boolean Whether the callout should appear under the anchor view.
     */
    protected boolean shouldShow(){
        return true;
    };

    /**
     * Shows the callout if its conditions are met.
     */
    public void show(){
        show(true);
    }

    public void show(boolean checkConditions){
        // shouldShow() runs first, so its side effects, such as counters, happen even when the
        // anchor is hidden or the popup is already up.
        if ((!checkConditions || shouldShow()) && anchorView != null && anchorView.isShown() && !isShowing()){
            showAsDropDown(anchorView, xOffset, yOffset);
            // showAsDropDown may not show the window. The overlay and the count increment happen
            // only when it actually is showing.
            if (isShowing()){
                injectTutorialRenderer(anchorView);
                incrementShowCount();
            }
        }
    }

    public void setOnClickListener(View.OnClickListener listener){
        getContentView().setOnClickListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener, int id){
        View view = getContentView().findViewById(id);
        if (view != null){
            view.setOnClickListener(listener);
        }
    }

    /**
     * Each call inflates a new overlay and replaces the stored reference.
     */
    public void injectTutorialRenderer(final View anchorView) {
        tutorialRenderer = inflateTutorialRenderer();
        tutorialRenderer.setTarget(anchorView);
        tutorialRenderer.invalidate();

        tutorialRenderer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP){

                    if (anchorView != null){
                        Point location = ((TutorialRenderer)view).getTargetLocation();
                        float radius = ((TutorialRenderer)view).getShowcaseRadius();

                        View container = anchorView.getRootView().findViewById(android.R.id.content);
                        int[] cor = new int[2];
                        container.getLocationInWindow(cor);
                        // Shifts the target into content-view coordinates. For example, a content
                        // top of 72 and a target y of 300 give 228.
                        location.offset(0, -cor[1]);

                        // A square around the showcase circle, clamped at 0 on the left and top.
                        // For example, centre (100, 228) and radius 50 give (50, 178) to (150,
                        // 278).
                        Rect rect = new Rect(
                                (int)Math.max(0, location.x - radius),
                                (int)Math.max(0, location.y - radius),
                                (int)(location.x + radius),
                                (int)(location.y + radius));

                        if (rect.contains((int)event.getX(), (int)event.getY())){
                            anchorView.performClick();
                            return true;
                        }
                    }
                }

                // UPs outside the square dismiss the callout. Every event is consumed.
                if (event.getAction() != MotionEvent.ACTION_UP){
                    return true;
                }
                dismiss();

                return true;
            }
        });
    }

    private TutorialRenderer inflateTutorialRenderer() {

        // get reference to the content view of this window
        ViewGroup decorView = (ViewGroup)((Activity) anchorView.getContext()).findViewById(android.R.id.content);
        Context mainContext = ContextUtils.getApplicationContext();

        // inflate tutorial renderer to the content view
        View productView = View.inflate(mainContext, R.layout.tutorial_renderer_overlay_wrapper, decorView);

        // retrieve a reference of the tutorial renderer for later use
        TutorialRenderer tutorialRenderer = (TutorialRenderer) productView.findViewById(R.id.tutorial_renderer_overlay);

        // ensure the tutorial renderer is always the top-most view hierarchy
        tutorialRenderer.bringToFront();

        return tutorialRenderer;
    }

    @Override
    public void onDismiss() {

        // dismiss the tutorial renderer as well
        if (tutorialRenderer != null) {
            // The overlay is removed from whatever parent holds it. Clearing the reference makes a
            // second dismiss a no-op.
            ViewGroup container = (ViewGroup) tutorialRenderer.getParent();

            if (container != null) {
                container.removeView(tutorialRenderer);
            }

            tutorialRenderer = null;
        }

    }
}
