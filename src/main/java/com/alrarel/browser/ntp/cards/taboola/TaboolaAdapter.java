/*
 * Fills a recycler view with recommendation items, using one inflated layout for every row. Rows
 * whose item is exactly a LoadingTaboolaItem show the loading thumbnail, text and spinner. Other
 * rows hide that loading state and host the thumbnail, title and branding views the SDK item
 * creates. Because those SDK views can already sit in another row, each one is pulled out of its
 * current parent, and the views the holder added on its previous bind are removed before the new
 * ones go in. The data list must be set before the adapter is counted or bound.
 */
package com.alrarel.browser.ntp.cards.taboola;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alrarel.browser.R;
import com.alrarel.browser.models.sponsored.LoadingTaboolaItem;
import com.cyratra.android.api.TBImageView;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TBTextView;

import java.util.List;

import org.chromium.base.ContextUtils;

/**
 * Adapter for Taboola data
 */
public class TaboolaAdapter extends RecyclerView.Adapter<TaboolaAdapter.TaboolaViewHolder> {

    private static final String TAG = TaboolaAdapter.class.getSimpleName();
    /**
     * Set by setData and not copied, so later changes the caller makes to the list appear here
     * once the adapter is notified.
     */
    private List<TBRecommendationItem> tbItems;
    private int layoutResourceId;
    /**
     * Assigned on each content bind before addTitle reads it, so addTitle must not run before
     * formatTaboolaContent sets it.
     */
    private Resources resources;
    /**
     * Text sizes are in sp, applied with COMPLEX_UNIT_SP.
     */
    private static final int TITLE_SIZE_SP = 12;
    private static final int BRANDING_SIZE_SP = 10;

    public TaboolaAdapter(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
    }

    /**
     * This does not notify observers, so callers must call notifyDataSetChanged afterwards, as the
     * card holder does.
     */
    public void setData(List<TBRecommendationItem> tbItems) {
        this.tbItems = tbItems;
    }

    @Override
    public TaboolaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(layoutResourceId, parent, false);
        return new TaboolaViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(TaboolaViewHolder holder, int position) {
        TBRecommendationItem tbRecommendationItem = tbItems.get(position);
        // The exact-class comparison means a subclass of LoadingTaboolaItem would be rendered as
        // content, not as a loading row.
        if (tbRecommendationItem.getClass() == LoadingTaboolaItem.class) {
            formatLoading(holder);
        } else {
            formatTaboolaContent(holder, tbRecommendationItem);
        }
    }

    /**
     * This only turns the loading views on. It does not remove SDK views that a previous content
     * bind left in this recycled row.
     */
    private void formatLoading(TaboolaViewHolder holder) {
        holder.loadingThumbnail.setVisibility(View.VISIBLE);
        holder.loadingText.setVisibility(View.VISIBLE);
        holder.loadingSpinner.setVisibility(View.VISIBLE);
    }

    private void formatTaboolaContent(TaboolaViewHolder holder, TBRecommendationItem tbRecommendationItem) {
        // Hides the spinner and loading text, and swaps the loading thumbnail to a static
        // placeholder image.
        clearLoadingStates(holder);
        resources = ContextUtils.getApplicationContext().getResources();

        TBImageView tbImageView = tbRecommendationItem.getThumbnailView(ContextUtils.getApplicationContext());
        TBTextView tbTitleText = tbRecommendationItem.getTitleView(ContextUtils.getApplicationContext());
        TBTextView tbBrandingText = tbRecommendationItem.getBrandingView(ContextUtils.getApplicationContext());
        // The views this holder added last time are removed before the new ones are added. Without
        // this, a recycled row would stack a second thumbnail, title and branding next to the old
        // ones.
        detachFrom(holder.imageContainer, holder.tbThumbnail);
        detachFrom(holder.textContainer, holder.tbTitle);
        detachFrom(holder.textContainer, holder.tbBranding);
        addThumbnail(holder, tbImageView);
        addTitle(holder, tbTitleText);
        addBranding(holder, tbBrandingText);
        // The views now shown are remembered so the next bind of this row can remove them.
        holder.tbThumbnail = tbImageView;
        holder.tbTitle = tbTitleText;
        holder.tbBranding = tbBrandingText;
    }

    private void detachFrom(ViewGroup container, View view) {
        // The view is removed only if it still sits in this container. If another row has taken it
        // since, it is left where it is.
        if (view != null && view.getParent() == container) {
            container.removeView(view);
        }
    }

    private void addThumbnail(TaboolaViewHolder holder, TBImageView tbImageView) {
        // Android refuses to add a view that already has a parent, so the view is first taken out
        // of whichever row holds it.
        removeFromParent(tbImageView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The thumbnail fills the frame, anchored at the top. CENTER_CROP fills the area and crops
        // any overflow.
        lp.gravity = Gravity.TOP;
        tbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imageContainer.addView(tbImageView, lp);
    }

    private void addTitle(TaboolaViewHolder holder, TBTextView tbTitleText) {
        removeFromParent(tbTitleText);

        int bottomMargin = resources.getDimensionPixelSize(R.dimen.taboola_title_bottom_margin);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, bottomMargin);

        tbTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE_SP);
        tbTitleText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Titles are capped at two lines, with an ellipsis where text is cut off.
        tbTitleText.setMaxLines(2);
        tbTitleText.setEllipsize(TextUtils.TruncateAt.END);
        // Extra spacing comes from the dimension resource, and the multiplier of 1 leaves the
        // normal line height unchanged.
        tbTitleText.setLineSpacing(
                resources.getDimension(R.dimen.taboola_line_spacing), 1);
        tbTitleText.setTextColor(ContextCompat.getColor(ContextUtils.getApplicationContext(), R.color.mb_gray_dark));
        tbTitleText.setLayoutParams(layoutParams);

        // The title is added before the branding, so it comes first in the text container.
        holder.textContainer.addView(tbTitleText);

    }

    private void addBranding(TaboolaViewHolder holder, TBTextView tbBrandingText) {
        removeFromParent(tbBrandingText);

        tbBrandingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, BRANDING_SIZE_SP);
        tbBrandingText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        tbBrandingText.setMaxLines(1);
        tbBrandingText.setEllipsize(TextUtils.TruncateAt.END);
        tbBrandingText.setTextColor(ContextCompat.getColor(ContextUtils.getApplicationContext(), R.color.mb_gray_medium));
        holder.textContainer.addView(tbBrandingText);
    }

    private void clearLoadingStates(TaboolaViewHolder holder) {
        holder.loadingSpinner.setVisibility(View.GONE);
        // The loading thumbnail stays visible with a placeholder. A FrameLayout draws later
        // children on top, so the SDK image added afterwards covers it.
        holder.loadingThumbnail.setImageResource(R.drawable.ic_emptyimage_sponsored);
        holder.loadingText.setVisibility(View.GONE);
    }

    private void removeFromParent(View view) {
        // The cast assumes any parent is a ViewGroup.
        ViewGroup parentView = (ViewGroup) view.getParent();
        if (parentView != null) {
            parentView.removeView(view);
        }
    }

    @Override
    public int getItemCount() {
        // Throws if setData was never called, since tbItems starts as null.
        return tbItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not tied to a particular item when the data
        // changes.
        return position;
    }

    public List<TBRecommendationItem> getData() {
        return tbItems;
    }

    /**
     * A view holder for the Taboola adapter
     */
    static class TaboolaViewHolder extends RecyclerView.ViewHolder {
        FrameLayout imageContainer;
        LinearLayout textContainer;
        ImageView loadingThumbnail;
        ImageView loadingText;
        ProgressBar loadingSpinner;
        /**
         * The SDK views currently placed in this row. These are null until the first content bind.
         */
        View tbThumbnail;
        View tbTitle;
        View tbBranding;

        TaboolaViewHolder(View itemView) {
            super(itemView);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.taboola_image_layout);
            loadingThumbnail = (ImageView) imageContainer.findViewById(R.id.loading_thumbnail);
            loadingText = (ImageView) itemView.findViewById(R.id.loading_text);
            textContainer = (LinearLayout) itemView.findViewById(R.id.text_container);
            loadingSpinner = (ProgressBar) itemView.findViewById(R.id.image_progress_bar);
            // Tints the spinner's indeterminate drawable with the medium gray, using SRC_ATOP.
            loadingSpinner.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(ContextUtils.getApplicationContext(), R.color.mb_gray_medium), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
