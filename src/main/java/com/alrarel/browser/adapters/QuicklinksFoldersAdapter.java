/*
 * Shows folder shortcuts as RecyclerView tiles, each with a display title, a placeholder colored
 * and labeled by the folder's category, and an icon loaded by Picasso. The icon URL comes from the
 * folder itself. When that URL is null, it comes instead from the quicklink_folders UI experiment
 * metadata, keyed by the tile's one-based position, and a count records whether that metadata was
 * present. Each bind gives the holder a random tag, and the load callback checks it before fading
 * out the placeholder. Clicks report the folder and its current adapter position to
 * QuicklinksFoldersCallbacks.
 */
package com.alrarel.browser.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.ColorHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.models.shortcut.FolderShortcut;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.StringUtils;
import com.squareup.picasso.Callback;

import java.util.List;
import java.util.Random;

import org.chromium.chrome.browser.ntp.TitleUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class QuicklinksFoldersAdapter extends RecyclerView.Adapter<QuicklinksFoldersAdapter.QuicklinksFoldersViewHolder> {

    private Context context;
    private List<FolderShortcut> folders;
    private QuicklinksFoldersAdapter.QuicklinksFoldersCallbacks listener;
    private final Random random = new Random();

    /**
     * folderPosition is the adapter position at the moment of the click, not the one at bind time.
     */
    public interface QuicklinksFoldersCallbacks {
        void onQuicklinksFolderClicked(FolderShortcut folder, int folderPosition);
    }

    public QuicklinksFoldersAdapter(Context context, QuicklinksFoldersAdapter.QuicklinksFoldersCallbacks listener,
                                    List<FolderShortcut> folders){

        this.context = context;
        this.listener = listener;
        this.folders = folders;
    }

    @Override
    public QuicklinksFoldersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_tab_page_quicklink_folder, parent, false);
        return new QuicklinksFoldersAdapter.QuicklinksFoldersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuicklinksFoldersViewHolder holder, int position) {
        final FolderShortcut folder = folders.get(position);

        // Fresh tag per bind so an icon load started for an earlier folder cannot fade this
        // holder's placeholder.
        holder.imageTag = random.nextInt();
        holder.loaded = false;

        // Started before the placeholder is filled, so a load that has already succeeded has set
        // loaded by the visibility check below.
        handleFolderIconLoading(folder, holder, position, holder.imageTag);

        // TitleUtil picks the shown title from category and URL, while the placeholder always uses
        // the category.
        holder.title.setText(TitleUtil.getTitleForDisplay(folder.getCategory(),folder.getUrl()));
        updatePlaceholderForSite(holder,folder.getCategory());
        holder.iconPlaceholder.setVisibility(holder.loaded ? View.GONE : View.VISIBLE);

        // One-word categories get a single line; longer ones may wrap to two.
        if (StringUtils.getNumberOfWords(folder.getCategory()) == 1)
            holder.title.setMaxLines(1);
        else
            holder.title.setMaxLines(2);

        // A negative position (item removed) or a missing listener makes the click do nothing.
        holder.itemView.setOnClickListener(v -> {
            final int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0 && listener != null) {
                listener.onQuicklinksFolderClicked(folders.get(adapterPosition),adapterPosition);
            }
        });

    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    private void handleFolderIconLoading(FolderShortcut folder, QuicklinksFoldersAdapter.QuicklinksFoldersViewHolder holder,
                                         int position, final int imageTag){

        // Only a null icon URL falls back to metadata, not an empty one; the key is the one-based
        // position, so the third tile (position 2) looks up "3".
        String url;
        if(folder.getIconUrl() == null){
            String pos = Integer.toString(position + 1);
            url = getUrlFromMetadata(pos);
        } else {
            url = folder.getIconUrl();
        }

        // A blank URL, including the empty string getUrlFromMetadata returns on any miss, skips
        // loading and keeps the placeholder.
        if(!StringUtils.isBlank(url)){
            // ARGB_4444 halves bitmap memory compared with ARGB_8888.
            PicassoUtil.getInstance().load(url).config(Bitmap.Config.ARGB_4444).
                    into(holder.icon, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Ignore results for a holder that has since been rebound
                            if( holder.imageTag == imageTag){
                                // Set only when the tag still matches, so a rebound holder keeps
                                // its own state.
                                holder.loaded = true;
                                Animation animation = PopularSitesManager.fadeOutAnimationForView(context, holder.iconPlaceholder);
                                holder.iconPlaceholder.startAnimation(animation);
                            }
                        }

                        // A failed load leaves the placeholder showing.
                        @Override
                        public void onError() {
                            // Do nothing
                        }
                    });
        }
    }

    /**
     * Expects metadata mapping position strings to objects with a "url" field, such as {"1":
     * {"url": ...}}; returns "" when the metadata is empty, the key is absent or the entry has no
     * url.
     */
    private String getUrlFromMetadata(String position){

        JSONObject metadata = ExperimentManager.getUiExperimentMetadata("quicklink_folders");
        String url = "";

        // Empty metadata is detected by its serialized form; every call records present or not
        // present, so this is counted on each bind of a folder without its own icon URL.
        if(metadata.toString().equals("{}")){
            CounterClient.count(TrackingStrings.QUICKLINK_FOLDERS,
                    TrackingStrings.METADATA,
                    TrackingStrings.NOT_PRESENT);
        } else {
            CounterClient.count(TrackingStrings.QUICKLINK_FOLDERS,
                    TrackingStrings.METADATA,
                    TrackingStrings.PRESENT);
            // getJSONObject and getString throw JSONException for a missing or wrongly typed key,
            // which leaves url as "".
            try {
                JSONObject pos = metadata.getJSONObject(position);
                url = pos.getString("url");
            } catch(JSONException ex){
                // Return empty string
            }
        }
        return url;
    }

    private void updatePlaceholderForSite(QuicklinksFoldersAdapter.QuicklinksFoldersViewHolder holder, String text) {
        final TextView imageView = holder.iconPlaceholder;
        imageView.setText(text);
        // The color resource comes from ColorHelper.consistentMdColor applied to the same text
        // shown in the placeholder.
        imageView.setBackgroundColor( ContextCompat.getColor(context,ColorHelper.consistentMdColor(text)) );
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter; loaded and imageTag carry
     * the per-bind icon state.
     */
    class QuicklinksFoldersViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView iconPlaceholder;
        ImageView icon;
        boolean loaded;
        int imageTag;

        QuicklinksFoldersViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            iconPlaceholder = view.findViewById(R.id.icon_placeholder);
        }
    }
}
