/*
 * Shows a toolbar whose content comes from a layout inflated into the toolbar itself: the layout
 * named by the layout attribute, or a default small toolbar layout if none is given. The toolbar
 * displays a points count and an optional title. The constructors read the attributes and store
 * the title. When the view is inflated from XML, onFinishInflate then finds the points and title
 * child views and fills them. While the view is attached to a window it is registered on the
 * default EventBus, so each PointsUpdatedEvent animates the count to the new value.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.BaseAlraRelActivity;
import com.alrarel.browser.events.PointsUpdatedEvent;
import com.alrarel.browser.managers.PointsManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import org.chromium.base.ApiCompatibilityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlrarelPointsToolbar extends Toolbar {
    private PointsTextView pointsTextView;
    private Optional<String> title;

    public AlrarelPointsToolbar(Context context) {
        super(context, null);
        initializeViews(context, null);
    }

    public AlrarelPointsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context, attrs);
    }

    public AlrarelPointsToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts from attach to detach, which keeps points events from reaching a view
        // that is not on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void initializeViews(Context context, AttributeSet attrs) {
        // Use custom layout if toolbar layout not defined in attributes.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getResourceId falls back to -1 when the layout attribute is absent, and that -1 selects
        // the default layout below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout});
        try {
            int resourceId = typedArray.getResourceId(0, -1);
            if (resourceId == -1) {
                inflater.inflate(R.layout.alrarel_small_toolbar, this);
            } else {
                inflater.inflate(resourceId, this);
            }
        } finally {
            // Recycling happens in finally, so the TypedArray is returned even if inflation
            // throws.
            typedArray.recycle();
        }

        // Use custom background if toolbar background not defined in attributes.
        TypedArray backgroundArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background});
        try {
            int resourceId = backgroundArray.getResourceId(0, -1);
            if (resourceId == -1) {
                // The default background is applied only when the attributes set no background of
                // their own.
                setBackgroundResource(R.drawable.ic_bg_header_80_dp);
            }
        } finally {
            backgroundArray.recycle();
        }

        TypedArray titleArray = context.obtainStyledAttributes(attrs, R.styleable.AlrarelPointsToolbar);
        try {
            // The title stays absent when the toolbar_title attribute is not set; onFinishInflate
            // reads it after this constructor step.
            title = Optional.ofNullable(titleArray.getString(R.styleable.AlrarelPointsToolbar_toolbar_title));
        } finally {
            titleArray.recycle();
        }

        // Start, top and bottom padding are kept, and only the end padding is replaced with the
        // fixed side padding dimension.
        ApiCompatibilityUtils.setPaddingRelative(this,
                ApiCompatibilityUtils.getPaddingStart(this),
                getPaddingTop(),
                getResources().getDimensionPixelSize(R.dimen.alrarel_points_toolbar_padding_sides),
                getPaddingBottom());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must hold views with ids points_text_view and title, or these casts
        // and the calls after them fail.
        pointsTextView = (PointsTextView) findViewById(R.id.points_text_view);
        // The stored total is shown at once without animation, so the first display does not count
        // up from zero.
        pointsTextView.setPoints(PointsManager.getPoints(), false);
        TextView titleView = (TextView) findViewById(R.id.title);
        if (title.isPresent()) {
            titleView.setText(title.get());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the text of the layout's own title view instead of the title that Toolbar draws
        // itself.
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
    }

    public void setUpToolbar(BaseAlraRelActivity activity, boolean showTitle) {
        // After this toolbar becomes the support action bar, the bar is configured only if the
        // activity returns one: a back indicator and no elevation.
        activity.setSupportActionBar(this);
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(showTitle);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_back_rounded);
            ab.setElevation(0f);
        }
    }

    /**
     * MAIN delivery keeps the view update on the UI thread whatever thread posted the event; the
     * one-argument setPoints animates the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPointsUpdated(PointsUpdatedEvent event) {
        pointsTextView.setPoints(event.getPoints());
    }
}
