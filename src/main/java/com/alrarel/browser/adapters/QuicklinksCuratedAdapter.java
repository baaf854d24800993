/*
 * Feeds a RecyclerView with one tile per website in a list. Each tile shows a title, a colored
 * text placeholder and an icon that Picasso loads from the site's icon URL. Binding a tile records
 * a view count, gives the holder a fresh random tag, starts the icon load, then fills in the title
 * and placeholder. The load callback compares that tag, so a late result does not touch a holder
 * that has since been rebound to another site. A click is resolved against the holder's current
 * adapter position and handed to the WebsiteAdapterCallbacks listener.
 */
package com.alrarel.browser.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.ColorHelper;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.models.website.WebsiteResource;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.StringUtils;
import com.squareup.picasso.Callback;

import java.util.List;
import java.util.Random;

import org.chromium.chrome.browser.suggestions.ImageFetcher;

public class QuicklinksCuratedAdapter extends RecyclerView.Adapter<QuicklinksCuratedAdapter.WebsiteViewHolder> {

    private List<WebsiteResource> websites;
    private Context context;
    private int layoutResourceId;
    private QuicklinksCuratedAdapter.WebsiteAdapterCallbacks listener;
    /**
     * Source of the per-bind tags; the callback only checks whether the tag at request time still
     * equals the holder's tag.
     */
    private final Random random = new Random();
    /**
     * Only tested for null here: without it no icon is requested and the placeholder stays
     * visible.
     */
    private ImageFetcher imageFetcher;

    public QuicklinksCuratedAdapter( Context context, List<WebsiteResource> websites,
                             int layoutResourceId, QuicklinksCuratedAdapter.WebsiteAdapterCallbacks listener,
                             ImageFetcher imageFetcher) {
        this.context = context;
        this.websites = websites;
        this.layoutResourceId = layoutResourceId;
        this.listener = listener;
        this.imageFetcher = imageFetcher;
    }

    @Override
    public WebsiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
        return new WebsiteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuicklinksCuratedAdapter.WebsiteViewHolder holder, int position) {
        // The list is held by reference, so the caller must notify the adapter after changing it,
        // or positions will no longer match.
        final WebsiteResource website = websites.get(position);

        // Runs on every bind, so a tile that scrolls off screen and back in is counted again.
        CounterClient.count(
                TrackingStrings.POPULAR_SITES.value(),
                TrackingStrings.ITEM_VIEW.value(),
                website.getWebsiteName(),
                website.getWebsiteUrl(),
                website.getSource());

        // A new tag marks which request this holder now waits for, and iconLoaded is reset so the
        // placeholder shows until that request succeeds.
        holder.imageTag = random.nextInt();
        holder.iconLoaded = false;

        fetchIconImage(website, holder, holder.imageTag);

        // A null or empty title falls back to the host part of the URL, without scheme or path,
        // for both the label and the placeholder.
        if (!TextUtils.isEmpty(website.getWebsiteTitle())) {
            holder.websiteTitle.setText(website.getWebsiteTitle());
            updatePlaceholderForSite(holder.websiteIconPlaceholder, website.getWebsiteTitle());
        } else {
            Uri host = Uri.parse(website.getWebsiteUrl());
            holder.websiteTitle.setText(host.getHost());
            updatePlaceholderForSite(holder.websiteIconPlaceholder, host.getHost());
        }

        // iconLoaded is read after the load was started, so a load that has already succeeded
        // hides the placeholder at once; otherwise it stays until the fade in onSuccess.
        holder.websiteIconPlaceholder.setVisibility(holder.iconLoaded ? View.GONE : View.VISIBLE);

        // The position is read at click time rather than captured at bind time; a negative
        // position (item no longer in the adapter) or a missing listener is ignored.
        holder.itemView.setOnClickListener(v -> {
            final int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0 && listener != null) {
                listener.onWebsiteClicked(websites.get(adapterPosition));
            }
        });

        // Single-word titles get one line and all others up to two; the count is taken from the
        // website title even when the host was shown instead.
        if (StringUtils.getNumberOfWords(website.getWebsiteTitle()) == 1)
            holder.websiteTitle.setMaxLines(1);
        else
            holder.websiteTitle.setMaxLines(2);
    }

    private void fetchIconImage(final WebsiteResource resource,
                                final QuicklinksCuratedAdapter.WebsiteViewHolder holder,
                                final int imageTag) {
        // Nothing is requested when no ImageFetcher was given or the icon URL is empty, which
        // leaves the placeholder in place.
        if( imageFetcher != null && !TextUtils.isEmpty(resource.getWebsiteIconUrl()) ){
            // ARGB_4444 stores two bytes per pixel, half of the default ARGB_8888, at the cost of
            // color depth.
            PicassoUtil.getInstance().load(resource.getWebsiteIconUrl())
                    .config(Bitmap.Config.ARGB_4444)
                    .into(holder.websiteIcon,new Callback() {

                        @Override
                        public void onSuccess() {
                            // Ignore results for a holder that has since been rebound
                            if( holder.imageTag == imageTag ){
                                holder.iconLoaded = true;
                                // Fades the placeholder out over the loaded icon rather than
                                // hiding it at once.
                                holder.websiteIconPlaceholder.startAnimation(PopularSitesManager
                                        .fadeOutAnimationForView(context,holder.websiteIconPlaceholder));
                            }
                        }

                        // A failed load leaves the placeholder showing.
                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    /**
     * Writes the text into the placeholder view and colors its background with the color resource
     * ColorHelper.consistentMdColor returns for that text.
     */
    private void updatePlaceholderForSite(final TextView imageView, String text) {
        imageView.setText(text);
        imageView.setBackgroundColor( ContextCompat.getColor(context,ColorHelper.consistentMdColor(text)) );
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list passed to the constructor must be non-null.
        return websites.size();
    }


    /**
     * Holds the tile's views plus per-bind state: imageTag identifies the current icon request and
     * iconLoaded records whether it succeeded.
     */
    static class WebsiteViewHolder extends RecyclerView.ViewHolder {
        ImageView websiteIcon;
        TextView websiteTitle;
        TextView websiteIconPlaceholder;
        boolean iconLoaded;
        int imageTag;

        WebsiteViewHolder(View itemView) {
            super(itemView);
            websiteIcon = itemView.findViewById(R.id.link_icon);
            websiteTitle = itemView.findViewById(R.id.link_title);
            websiteIconPlaceholder = itemView.findViewById(R.id.link_icon_placeholder);
        }
    }

    /**
     * Implemented by the owner to receive the website behind a tapped tile.
     */
    public interface WebsiteAdapterCallbacks {
        void onWebsiteClicked(WebsiteResource website);
    }
}
