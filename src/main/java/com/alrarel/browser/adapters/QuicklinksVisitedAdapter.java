/*
 * Feeds a RecyclerView with tiles for visited websites. Layout, titles, placeholders and the click
 * handling match the curated quicklinks. The difference is the icon: it is asked from the
 * ImageFetcher as a large icon for the site's own URL, and the returned bitmap is set on the view
 * by hand. Each bind stamps the holder with a random tag, and the fetch callback only applies its
 * result when the tag still matches. The list can be replaced through setWebsiteResources, which
 * rebinds every tile; a null list shows no tiles.
 */
package com.alrarel.browser.adapters;

import android.content.Context;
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
import com.alrarel.browser.utilities.DpiUtil;
import com.alrarel.browser.utilities.StringUtils;

import java.util.List;
import java.util.Random;

import org.chromium.chrome.browser.suggestions.ImageFetcher;

public class QuicklinksVisitedAdapter extends RecyclerView.Adapter<QuicklinksVisitedAdapter.WebsiteViewHolder> {

    private List<WebsiteResource> websites;
    private Context context;
    private int layoutResourceId;
    private QuicklinksVisitedAdapter.WebsiteAdapterCallbacks listener;
    private ImageFetcher imageFetcher;
    private final Random random = new Random();
    public static final int ITEMS_PER_LINE = 5;

    public QuicklinksVisitedAdapter( Context context, List<WebsiteResource> websites,
                                     int layoutResourceId, QuicklinksVisitedAdapter.WebsiteAdapterCallbacks listener,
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
    public void onBindViewHolder(final QuicklinksVisitedAdapter.WebsiteViewHolder holder, int position) {
        // A null list must not reach this point; getItemCount returns 0 for it, so no bind
        // happens.
        final WebsiteResource website = websites.get(position);

        // Counted on every bind, including rebinds after setWebsiteResources or scrolling.
        CounterClient.count(
                TrackingStrings.POPULAR_SITES.value(),
                TrackingStrings.ITEM_VIEW.value(),
                website.getWebsiteName(),
                website.getWebsiteUrl(),
                website.getSource());

        // The tag identifies this bind's icon request, and iconLoaded is reset so the placeholder
        // shows until a matching icon arrives.
        holder.imageTag = random.nextInt();
        holder.iconLoaded = false;

        fetchIconImage(website, holder, holder.imageTag);

        // An empty title falls back to the URL's host for both the label and the placeholder.
        if (!TextUtils.isEmpty(website.getWebsiteTitle())) {
            holder.websiteTitle.setText(website.getWebsiteTitle());
            updatePlaceholderForSite(holder.websiteIconPlaceholder, website.getWebsiteTitle());
        } else {
            Uri host = Uri.parse(website.getWebsiteUrl());
            holder.websiteTitle.setText(host.getHost());
            updatePlaceholderForSite(holder.websiteIconPlaceholder, host.getHost());
        }


        // Visible unless the icon callback already ran for this tag before this line.
        holder.websiteIconPlaceholder.setVisibility(holder.iconLoaded ? View.GONE : View.VISIBLE);

        // The position is looked up at click time; a negative value or a missing listener is
        // ignored.
        holder.itemView.setOnClickListener(v -> {
            final int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0 && listener != null) {
                listener.onWebsiteClicked(websites.get(adapterPosition));
            }
        });

        // Word count of the website title decides between one and two lines.
        if (StringUtils.getNumberOfWords(website.getWebsiteTitle()) == 1)
            holder.websiteTitle.setMaxLines(1);
        else
            holder.websiteTitle.setMaxLines(2);
    }

    /**
     * Text and a background color resource derived from the same text by
     * ColorHelper.consistentMdColor.
     */
    private void updatePlaceholderForSite(final TextView imageView, String text) {
        imageView.setText(text);
        imageView.setBackgroundColor( ContextCompat.getColor(context,ColorHelper.consistentMdColor(text)) );
    }

    private void fetchIconImage(final WebsiteResource resource,
                                final QuicklinksVisitedAdapter.WebsiteViewHolder holder,
                                final int imageTag) {
        // Without an ImageFetcher no icon is requested and the placeholder stays.
        if (imageFetcher != null) {
            // The size asked for is 40 passed through DpiUtil.convertToPX and truncated to an int.
            int iconSize = (int) DpiUtil.convertToPX(40);
            // Only bitmap and iconType are used from the callback; iconUrl and
            // fallbackColorDefined are ignored.
            imageFetcher.makeLargeIconRequest(resource.getWebsiteUrl(), iconSize, (bitmap, iconUrl, fallbackColorDefined, iconType) -> {
                // Ignore results for a holder that has since been rebound
                if (holder.imageTag == imageTag) {
                    // An icon type of 0 means no icon was found
                    if (iconType != 0) {
                        // Set by hand and only for the current tag, so a stale result never
                        // overwrites another site's icon.
                        holder.websiteIcon.setImageBitmap(bitmap);
                        holder.iconLoaded = true;
                        holder.websiteIconPlaceholder.startAnimation(PopularSitesManager.fadeOutAnimationForView(context,holder.websiteIconPlaceholder));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows, so setWebsiteResources may clear the grid by passing null.
        return (websites == null)? 0: websites.size();
    }

    /**
     * Stores the given list itself and rebinds every tile, which re-counts views and requests
     * icons again.
     */
    public void setWebsiteResources(List<WebsiteResource> websites) {
        this.websites = websites;
        notifyDataSetChanged();
    }

    /**
     * Per-bind state lives with the views: imageTag for the pending request, iconLoaded for
     * whether it succeeded.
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

    public interface WebsiteAdapterCallbacks {
        void onWebsiteClicked(WebsiteResource website);
    }
}
