/*
 * Shows a row of popular website tiles, with any suggested sites first and then the fixed list
 * passed to the constructor. setChromiumSuggestedWebsites can swap in a full row of suggestions,
 * and getResourceAt maps each position into the suggestions first and then the fixed list. Each
 * bind logs a view event and shows the title, or the URL host, with a coloured text placeholder.
 * It then loads an icon, through Picasso from a stored icon URL or else through the ImageFetcher.
 * The placeholder fades out only if the icon arrives while the holder still shows the same site,
 * and clicks report the resource at the holder's current position.
 */
package com.alrarel.browser.ntp.cards.popularsites;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.ColorHelper;
import com.alrarel.browser.models.website.WebsiteResource;
import com.alrarel.browser.utilities.DpiUtil;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.StringUtils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.chromium.chrome.browser.suggestions.ImageFetcher;
import org.chromium.chrome.browser.suggestions.SiteSuggestion;

public class PopularWebsiteAdapter extends RecyclerView.Adapter<PopularWebsiteAdapter.WebsiteViewHolder> {
    /**
     * Caps the suggested row, and is also the exact number of suggestions needed before
     * setChromiumSuggestedWebsites replaces them.
     */
    public static final int ITEMS_PER_LINE = 5;
    // A random number generator used to assign a random int to an ImageView so that we can make sure
    // that the image will fit the correct ImageView
    private final Random random = new Random();
    private Context context;
    private List<WebsiteResource> websiteResources;
    /**
     * Suggested sites shown ahead of websiteResources; starts empty and is only replaced by a list
     * of exactly ITEMS_PER_LINE entries.
     */
    private List<WebsiteResource> chromeWebsiteResources;
    private int layoutResourceId;
    private WebsiteAdapterCallbacks listener;
    /**
     * May be null, in which case a website without a stored icon URL keeps its text placeholder.
     */
    private ImageFetcher imageFetcher;

    public PopularWebsiteAdapter(Context context, List<WebsiteResource> websiteResources, int layoutResourceId, WebsiteAdapterCallbacks listener) {
        this(context, websiteResources, layoutResourceId, listener, null);
    }

    public PopularWebsiteAdapter(Context context, List<WebsiteResource> websiteResources, int layoutResourceId, WebsiteAdapterCallbacks listener, ImageFetcher imageFetcher) {
        this.context = context;
        this.websiteResources = websiteResources;
        this.chromeWebsiteResources = new ArrayList<>();

        this.layoutResourceId = layoutResourceId;
        this.listener = listener;

        this.imageFetcher = imageFetcher;
    }

    @Override
    public WebsiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
        return new WebsiteViewHolder(view);
    }

    /**
     * Fills the suggested row in two passes: first suggestions with source 0 or 1, then source 2,
     * skipping any whose host already appears in websiteResources. Example: sources 2,0,2,1,0,0
     * with no matching hosts give 0,1,0,0 from the first pass and the first source-2 item from the
     * second.
     */
    public void setChromiumSuggestedWebsites(List<SiteSuggestion> suggestions) {
        final Set<String> websiteHosts = new HashSet<>();
        for (final WebsiteResource w : websiteResources) {
            websiteHosts.add(Uri.parse(w.getWebsiteUrl()).getHost());
        }
        List<WebsiteResource> resources = new ArrayList<>();
        for (final SiteSuggestion suggestion : suggestions) {
            if (resources.size() >= ITEMS_PER_LINE) {
                break;
            }
            if (suggestion.source != 0 && suggestion.source != 1) {
                continue;
            }
            if (websiteHosts.contains(Uri.parse(suggestion.url).getHost())) {
                continue;
            }
            // Tagged with source "chrome" and the current Clock time; the source is what
            // CounterClient later logs for this tile.
            WebsiteResource resource = new WebsiteResource(suggestion.title, suggestion.url, null, Clock.getInstance().getTime(), "chrome");
            resources.add(resource);
        }

        for (final SiteSuggestion suggestion : suggestions) {
            if (resources.size() >= ITEMS_PER_LINE) {
                break;
            }
            if (websiteHosts.contains(Uri.parse(suggestion.url).getHost())) {
                continue;
            }
            switch (suggestion.source) {
                case 2:
                    WebsiteResource resource = new WebsiteResource(suggestion.title, suggestion.url, null, Clock.getInstance().getTime(), "chrome");
                    resources.add(resource);
                    break;
            }
        }

        // With fewer than five eligible suggestions the previous row is kept and no refresh is
        // made.
        if (resources.size() == ITEMS_PER_LINE) {
            chromeWebsiteResources = resources;
            notifyDataSetChanged();
        }
    }

    /**
     * Suggestions fill the first positions and the fixed list follows, e.g. with 5 suggestions
     * position 7 maps to websiteResources.get(2).
     */
    private WebsiteResource getResourceAt(int position) {
        return (position < chromeWebsiteResources.size() ? chromeWebsiteResources.get(position) : websiteResources.get(position - chromeWebsiteResources.size()));
    }

    /**
     * Fade-out that keeps its end state and then sets the view to GONE so the placeholder stops
     * taking layout space.
     */
    private static Animation fadeOutAnimationForView(final Context context, final View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    @Override
    public void onBindViewHolder(final WebsiteViewHolder holder, int position) {
        final WebsiteResource resource = getResourceAt(position);

        // Counted on every bind, so a tile that is scrolled away and rebound is logged again.
        CounterClient.count(TrackingStrings.POPULAR_SITES.value(), TrackingStrings.ITEM_VIEW.value()
                , resource.getWebsiteName(), resource.getWebsiteUrl(), resource.getSource());

        // Assign a random int to the holder so that an icon that finishes loading late is only
        // applied if the holder still shows the same website, and track whether the icon has
        // been loaded so that the placeholder can be hidden.
        final int imageTag = random.nextInt();
        holder.imageTag = imageTag;
        holder.loaded = false; // Image has not been loaded to the ImageView yet

        // If there is a URL to the website icon stored, then use the picasso to load it into ImageView
        if (!TextUtils.isEmpty(resource.getWebsiteIconUrl()))  {
            PicassoUtil.getInstance()
                    .load(resource.getWebsiteIconUrl())
                    .config(Bitmap.Config.ARGB_4444)
                    .into(holder.websiteIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (holder.imageTag == imageTag) {
                                holder.loaded = true;
                                holder.websiteIconPlaceholder.startAnimation(fadeOutAnimationForView(context, holder.websiteIconPlaceholder));
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });

        } else if (imageFetcher != null) {
            // No website icon URL stored, so request an icon from the image fetcher instead
            imageFetcher.makeLargeIconRequest(resource.getWebsiteUrl(),
                    (int) DpiUtil.convertToPX(40),
                    (bitmap, fallbackColor, isFallback, iconType) -> {
                        // A late result for a holder rebound to another site is dropped, as is any
                        // result with iconType 0; the bitmap is set by hand because the fetcher
                        // only hands it back.
                        if (holder.imageTag == imageTag && iconType != 0) {
                            holder.websiteIcon.setImageBitmap(bitmap);
                            holder.loaded = true;
                            holder.websiteIconPlaceholder.startAnimation(fadeOutAnimationForView(context, holder.websiteIconPlaceholder));
                        }
                    });
        }

        // An empty title falls back to the URL host for both the label and the placeholder.
        if (!TextUtils.isEmpty(resource.getWebsiteTitle())) {
            holder.websiteTitle.setText(resource.getWebsiteTitle());
            updatePlaceholderForSite(holder.websiteIconPlaceholder, resource.getWebsiteTitle());
        } else {
            Uri uri = Uri.parse(resource.getWebsiteUrl());
            holder.websiteTitle.setText(uri.getHost());
            updatePlaceholderForSite(holder.websiteIconPlaceholder, uri.getHost());
        }

        // Stops a fade left over from an earlier bind; if Picasso served the icon from memory
        // during this bind, loaded is already true and the placeholder is hidden at once.
        holder.websiteIconPlaceholder.clearAnimation();
        holder.websiteIconPlaceholder.setVisibility(holder.loaded ? View.GONE : View.VISIBLE);

        holder.itemView.setOnClickListener(v -> {
            // Reads the position at click time, since the bound position may have shifted; a
            // negative value means the holder is no longer tied to an item.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0 && this.listener != null) {
                this.listener.onWebsiteClicked(getResourceAt(adapterPosition));
            }
        });

        // Counts words in the stored title, even when the host was shown in its place.
        if (StringUtils.getNumberOfWords(resource.getWebsiteTitle()) == 1) {
            // Set title to max 1 line if the title only consist of 1 word
            holder.websiteTitle.setMaxLines(1);
        } else {
            // Else show 2 lines
            holder.websiteTitle.setMaxLines(2);
        }
    }

    private void updatePlaceholderForSite(TextView websiteIconPlaceholder, String title) {
        websiteIconPlaceholder.setText(title);
        // Background colour resource is chosen from the title by ColorHelper, so the same text
        // always gives the same result from that helper.
        websiteIconPlaceholder.setBackgroundColor(ContextCompat.getColor(this.context, ColorHelper.consistentMdColor(title)));
    }

    @Override
    public int getItemCount() {
        return websiteResources.size() + chromeWebsiteResources.size();
    }

    public interface WebsiteAdapterCallbacks {
        void onWebsiteClicked(WebsiteResource website);
    }

    /**
     * imageTag and loaded hold per-bind state that the icon callbacks compare against and update.
     */
    static class WebsiteViewHolder extends RecyclerView.ViewHolder {
        ImageView websiteIcon;
        TextView websiteTitle;
        TextView websiteIconPlaceholder;
        int imageTag;
        boolean loaded;

        WebsiteViewHolder(View view) {
            super(view);
            websiteIcon = (ImageView) view.findViewById(R.id.link_icon);
            websiteTitle = (TextView) view.findViewById(R.id.link_title);
            websiteIconPlaceholder = (TextView) view.findViewById(R.id.link_icon_placeholder);
        }
    }
}
