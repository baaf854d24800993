/*
 * One recommendation parsed from a placement's list, which lazily builds its thumbnail, title and
 * branding views and receives their events. The views are cached through weak references, so a
 * getter returns the live view while one exists and builds a fresh one after it is collected. The
 * item passes availability and visibility to its TBPlacement and stops tracking on all its views
 * after the first visible report. It passes clicks to RecommendationManager only after a view has
 * been visible for a delay. setPlacement must run before the views are built or attached.
 */
package com.cyratra.android.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.cyratra.android.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Recommendation returned by the recommendations API. Consists of views (ie. thumbnail, title, branding)
 * and behaviors (onClick handler, onVisible handler).
 */
public class TBRecommendationItem {

    private static final String TAG = TBRecommendationItem.class.getSimpleName();
    /**
     * Passed to each view through setType and returned in onViewVisible, which uses it to record
     * which kind of view became visible.
     */
    private static final int TYPE_THUMBNAIL_VIEW = 0;
    private static final int TYPE_TITLE_VIEW = 1;
    private static final int TYPE_BRANDING_VIEW = 2;

    @Expose
    @SerializedName("thumbnail")
    private List<ThumbnailSource> thumbnail = new ArrayList<>();

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("origin")
    private String origin;

    @Expose
    @SerializedName("branding")
    private String branding;

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Back-reference set by the response deserializer. It is needed for the thumbnail size lookup,
     * for reporting and for clicks.
     */
    private TBPlacement mPlacement;
    //Weak references to the views created by this class.
    private WeakReference<TBImageView> mThumbnailView;
    private WeakReference<TBTextView> mTitleView;
    private WeakReference<TBTextView> mBrandingView;

    /**
     * Stays 0 until the first visibility report, and the click delay is measured from it.
     */
    private long onVisibleTimestamp = 0;
    private boolean wasThumbnailVisible = false;
    private boolean wasTitleVisible = false;
    private boolean wasBrandingVisible = false;

    public TBImageView getThumbnailView(Context context) {
        final TBImageView thumbnailView;
        if (mThumbnailView != null && mThumbnailView.get() != null) {
            thumbnailView = mThumbnailView.get();
        } else {
            // Building needs the placement's next batch request to hold at least one placement
            // request and the thumbnail list to be non-empty, or the lookups below throw. A
            // request made by TBRecommendationsRequest.nextBatchRequest holds exactly one
            // placement request.
            thumbnailView = new TBImageView(context);
            // Thumbnail size is taken from the first placement request
            TBPlacementRequest placementRequest = mPlacement.getNextBatchRequest().getPlacementRequests()
                    .values().iterator().next();
            int height = placementRequest.getHeight();
            int width = placementRequest.getWidth();
            // A 0 in either dimension means no size was requested, so the view keeps its natural
            // minimum size.
            if (height != 0 && width != 0) {
                thumbnailView.setMinimumWidth(width);
                thumbnailView.setMinimumHeight(height);
            }
            // Lets the ImageView adjust its bounds to keep the loaded image's aspect ratio.
            thumbnailView.setAdjustViewBounds(true);
            thumbnailView.setType(TYPE_THUMBNAIL_VIEW);
            thumbnailView.setRecommendationItem(this);
            RequestCreator requestCreator = Picasso.with(context)
                    .load(thumbnail.get(0).getUrl());
            Drawable placeHolder = RecommendationManager.getInstance().getPlaceholderDrawable();
            if (placeHolder != null) {
                requestCreator.placeholder(placeHolder);
            }
            // Picasso shows the placeholder, when the manager supplies one, until the first
            // thumbnail URL loads into this view.
            requestCreator.into(thumbnailView);

            mThumbnailView = new WeakReference<>(thumbnailView);
        }
        return thumbnailView;
    }

    public TBTextView getTitleView(Context context) {
        TBTextView titleView;
        if (mTitleView != null && mTitleView.get() != null) {
            titleView = mTitleView.get();
        } else {
            titleView = new TBTextView(context);
            titleView.setType(TYPE_TITLE_VIEW);
            titleView.setRecommendationItem(this);
            titleView.setText(name);
            titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            titleView.setTextSize(16.0f);
            titleView.setTextColor(Color.BLACK);
            mTitleView = new WeakReference<>(titleView);
        }
        return titleView;
    }

    public TBTextView getBrandingView(Context context) {
        final TBTextView brandingView;
        if (mBrandingView != null && mBrandingView.get() != null) {
            brandingView = mBrandingView.get();
        } else {
            // Empty or null branding yields a null view and caches nothing, so callers must handle
            // null, and each call checks the branding again.
            if (TextUtils.isEmpty(branding)) {
                brandingView = null;
            } else {
                brandingView = new TBTextView(context);
                brandingView.setType(TYPE_BRANDING_VIEW);
                brandingView.setRecommendationItem(this);
                brandingView.setText(branding);
                brandingView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                brandingView.setTextSize(11.0f);
                brandingView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                mBrandingView = new WeakReference<>(brandingView);
            }
        }
        return brandingView;
    }

    public void prefetchThumbnail() {
        // Picasso's fetch loads the first thumbnail URL into its cache with no target, so a later
        // getThumbnailView for this item can be served from that cache.
        Picasso.with(RecommendationManager.getInstance().getContext())
                .load(thumbnail.get(0).getUrl())
                .fetch();
    }

    /**
     * Forwards a click on this recommendation to the {@link RecommendationManager}.
     *
     * @param activityContext context of the Activity in which the click happened
     */
    public void handleClick(Context activityContext) {
        // Unlike onViewClick, this applies no visibility or timing check.
        RecommendationManager.getInstance().handleItemClick(activityContext, mPlacement.getName(), mPlacement.getId(),
                id, url, isOrganic(), type);
    }

    /**
     * Called by view (either {@link TBImageView} or {@link TBTextView}) when it is attached to the window.
     * Forwards the call to the parent {@link TBPlacement}.
     */
    void onViewAvailable() {
        // TBPlacement reports only once, so every view of every item may call this on attach.
        mPlacement.reportAvailable();
    }

    /**
     * Called by view (either {@link TBImageView} or {@link TBTextView}) when it is visible on the screen.
     * Reports the parent {@link TBPlacement} as visible and stops the visibility checks of all views.
     */
    void onViewVisible(int viewType) {
        // Only the first report sets the timestamp, so views that become visible later do not push
        // back the click delay.
        if (onVisibleTimestamp == 0) {
            onVisibleTimestamp = System.currentTimeMillis();
        }
        switch (viewType) {
            case TYPE_THUMBNAIL_VIEW:
                wasThumbnailVisible = true;
                Logger.logDebug(TAG, "onViewVisible: thumbnail_view " + id);
                break;
            case TYPE_TITLE_VIEW:
                wasTitleVisible = true;
                Logger.logDebug(TAG, "onViewVisible: title_view " + id);
                break;
            case TYPE_BRANDING_VIEW:
                wasBrandingVisible = true;
                Logger.logDebug(TAG, "onViewVisible: branding_view " + id);
                break;
        }
        // Once any view type has been recorded, the placement is told and tracking stops on all
        // three views. TBPlacement drops repeated reports.
        if (wasThumbnailVisible || wasTitleVisible || wasBrandingVisible) {
            mPlacement.reportVisible();
            stopVisibilityCheck();
        }
    }



    /**
     * Called when one of the views is clicked. The click is ignored unless a view was visible
     * long enough before it.
     *
     * @param context context of the clicked view
     */
    void onViewClick(Context context) {
        if(!wasThumbnailVisible && !wasTitleVisible && !wasBrandingVisible) {
            Logger.logDebug(TAG, "onViewClick: click ignored, because none of the views were considered visible");
            return;
        }
        int onClickIgnoreTimeMs = RecommendationManager.getInstance().getRefreshIntervalSeconds();

        // The manager's value is added directly to the millisecond timestamp. If the item was
        // first visible at 10000 and the value is 500, a click counts only after 10500.
        if (onVisibleTimestamp + onClickIgnoreTimeMs < System.currentTimeMillis()) {
            RecommendationManager.getInstance()
                    .handleItemClick(context, mPlacement.getName(), mPlacement.getId(),
                            id, url, isOrganic(), type);
        } else {
            Logger.logDebug(TAG, "onViewClick: click ignored, because view was visible for less then " + onClickIgnoreTimeMs + " ms");
        }
    }

    /**
     * Stops the visibility checks of all views of this recommendation
     */
    private void stopVisibilityCheck() {
        if (mThumbnailView != null && mThumbnailView.get() != null) mThumbnailView.get().stopVisibilityCheck();
        if (mTitleView != null  && mTitleView.get() != null) mTitleView.get().stopVisibilityCheck();
        if (mBrandingView != null && mBrandingView.get() != null) mBrandingView.get().stopVisibilityCheck();
    }

    void setPlacement(TBPlacement placement) {
        this.mPlacement = placement;
    }

    /**
     * The check is case-insensitive, and a null or any other origin counts as not organic.
     */
    boolean isOrganic() {
        return "organic".equalsIgnoreCase(origin);
    }

    /**
     * Only the url is read, and only the first source in the list is ever used.
     */
    private static class ThumbnailSource {
        @Expose
        @SerializedName("url")
        private String url;

        String getUrl() {
            return url;
        }
    }
}
