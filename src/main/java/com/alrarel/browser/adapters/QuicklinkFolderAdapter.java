/*
 * Shows one grid of shortcuts: a built-in list of popular sites first, then the caller's folders,
 * with getResourceAt turning each adapter position into an entry from one of the two lists. The
 * constructor fills the built-in list, so it is ready before any row is bound. Binding shows a
 * colored text placeholder with the site name and asks Picasso for the icon. The icon comes from
 * the shortcut itself, or from UI experiment metadata looked up by the folder's position. The
 * placeholder fades out once that load succeeds. A tap reports the shortcut and its position
 * counted among the folders only.
 */
package com.alrarel.browser.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.ColorHelper;
import com.alrarel.browser.helpers.MacroHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.models.shortcut.FolderShortcut;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.StringUtils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.chromium.chrome.browser.ntp.TitleUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class QuicklinkFolderAdapter extends RecyclerView.Adapter<QuicklinkFolderAdapter.QuicklinkFolderViewHolder> {

    /**
     * May be null, so the click handler checks it before each call.
     */
    private QuicklinkFolderCallbacks listener;
    private Context context;
    /**
     * Starts empty and is only replaced when exactly five built-in entries were built; until then
     * every position maps straight into folders.
     */
    private List<FolderShortcut> defaultQuicklinks;
    private List<FolderShortcut> folders;
    /**
     * Supplies the per-bind request ids that tie an icon load to the bind that started it.
     */
    private final Random random = new Random();

    public QuicklinkFolderAdapter(Context context, QuicklinkFolderCallbacks listener, List<FolderShortcut> folders) {
        this.context = context;
        this.listener = listener;
        this.folders = folders;
        this.defaultQuicklinks = new ArrayList<>();
        setDefaultQuicklinks();
    }

    @Override
    public QuicklinkFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.new_tab_page_quicklink_folder, parent, false);
        return new QuicklinkFolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuicklinkFolderViewHolder holder, int position) {
        final FolderShortcut shortcut = getResourceAt(position);

        // Randomize the target image so we can get proper load/error/etc callbacks.
        final int requestId = random.nextInt();
        // A recycled holder can be bound to another shortcut before an earlier load ends; the
        // callback compares this id so that a stale load can't hide the new placeholder.
        holder.imageTag = requestId;
        holder.loaded = false;

        handleFolderIconLoading(shortcut, holder, position, requestId);

        holder.title.setText(
            TitleUtil.getTitleForDisplay(shortcut.getCategory(), shortcut.getUrl()));
        updatePlaceholderForSite(holder, shortcut.getCategory());
       // Shows the placeholder unless the load callback has already set loaded by this point.
       holder.iconPlaceholder.setVisibility(holder.loaded ? View.GONE : View.VISIBLE);
        // A one-word category keeps the title to a single line, while longer names may wrap to
        // two.
        if (StringUtils.getNumberOfWords(shortcut.getCategory()) == 1) {
            holder.title.setMaxLines(1);
        } else {
            holder.title.setMaxLines(2);
        }


        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind time, so inserts and removals
            // since binding are taken into account; a negative value means the holder is no longer
            // bound and the tap is ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0 && listener != null) {
                // Turns the adapter position into an index among the folders. With five built-in
                // entries, tapping row 7 reports 2, and tapping any built-in row reports a value
                // from -5 to -1.
                int adjustedPosition = adapterPosition - defaultQuicklinks.size();
                listener.onQuicklinkClicked(getResourceAt(adapterPosition), adjustedPosition);
            }
        });
    }

    private void handleFolderIconLoading(FolderShortcut shortcut, QuicklinkFolderViewHolder holder, int position, int requestId) {
        String iconUrl;
        if(shortcut.getIconUrl() == null) {
            // Metadata keys are 1-based folder positions. With five built-in entries, position 5
            // looks up key "1" and position 6 looks up key "2".
            iconUrl = getUrlFromMetadata(Integer.toString(position - defaultQuicklinks.size() + 1));
        } else {
            iconUrl = shortcut.getIconUrl();
        }

        if (!StringUtils.isBlank(iconUrl)) {

            PicassoUtil.getInstance().load(iconUrl)
                    .config(Bitmap.Config.ARGB_4444)
                    .into(holder.icon, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Only the load belonging to the holder's latest bind may mark it
                            // loaded and start the fade.
                            if (holder.imageTag == requestId) {
                                holder.loaded = true;
                                Animation fadeOutAnimation =
                                        fadeOutAnimationForView(context, holder.iconPlaceholder);
                                holder.iconPlaceholder.startAnimation(fadeOutAnimation);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the shortcut, but onCreateViewHolder inflates the same layout
        // whatever the type is.
        return getResourceAt(position).getShortcutType();
    }

    @Override
    public int getItemCount() {
        return folders.size() + defaultQuicklinks.size();
    }

    /**
     * Walks the map in insertion order and stops at five entries. The first element of each pair
     * is the link, with static macros filled in, and the second is the icon URL. The map shown
     * here holds five entries, so the list is replaced and the adapter notified.
     */
    private void setDefaultQuicklinks() {
        List<FolderShortcut> shortcuts = new ArrayList<>();
        for (Map.Entry<String, Pair> entry : getDefaultPopularSites().entrySet()) {
            if (shortcuts.size() >= 5) {
                break;
            }
            String url =
                    MacroHelper.populateStaticMacros((String) entry.getValue().first);
            FolderShortcut shortcut =
                    new FolderShortcut(entry.getKey(), url , (String) entry.getValue().second);
            shortcuts.add(shortcut);
        }
        if (shortcuts.size() == 5) {
            defaultQuicklinks = shortcuts;
            notifyDataSetChanged();
        }
    }

    private FolderShortcut getResourceAt(int position) {
        // Positions below the built-in count go to the built-in list; the rest are shifted down by
        // that count into folders.
        if (position < defaultQuicklinks.size()) {
            return defaultQuicklinks.get(position);
        } else {
            return folders.get(position - defaultQuicklinks.size());
        }
    }

    private void updatePlaceholderForSite(QuicklinkFolderViewHolder holder, String site) {
        TextView iconPlaceholder = holder.iconPlaceholder;
        iconPlaceholder.setText(site);
        // The background color is picked from the site text, so the placeholder's color follows
        // its label.
        iconPlaceholder.setBackgroundColor(ContextCompat.getColor(context,
                ColorHelper.consistentMdColor(site)));
    }

    private static Animation fadeOutAnimationForView(Context context, final View view) {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        // Keeps the faded end state until the end callback hides the view.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                // Drops the kept end frame so a recycled placeholder shown again is fully opaque.
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        return fadeOutAnimation;
    }

    private String getUrlFromMetadata(String position) {
        String iconUrl = "";
        JSONObject metadata = ExperimentManager.getUiExperimentMetadata("quicklink_folders");
        // An empty metadata object is detected by its serialized form. Either way a presence count
        // is recorded before any lookup.
        if (metadata.toString().equals("{}")) {
            CounterClient.count(TrackingStrings.QUICKLINK_FOLDERS, TrackingStrings.METADATA,
                    TrackingStrings.NOT_PRESENT);
        } else {
            CounterClient.count(TrackingStrings.QUICKLINK_FOLDERS, TrackingStrings.METADATA,
                    TrackingStrings.PRESENT);
            try {
                // A missing key or a missing "url" field throws, and the exception is swallowed,
                // so the method returns the initial empty string.
                iconUrl = metadata.getJSONObject(position).getString("url");
            } catch (JSONException ignored) {}
        }
        return iconUrl;
    }

    class QuicklinkFolderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        TextView iconPlaceholder;
        /**
         * Set only by a successful load callback whose request id matches; each bind resets it to
         * false.
         */
        boolean loaded;
        int imageTag;

        QuicklinkFolderViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.iconPlaceholder = (TextView) view.findViewById(R.id.icon_placeholder);
        }
    }

    private Map<String, Pair> getDefaultPopularSites() {
        // A LinkedHashMap keeps insertion order, which fixes the order of the built-in entries and
        // decides which five are kept.
        Map<String, Pair> links = new LinkedHashMap<>();
        links.put("Facebook", new Pair<>("https://m.facebook.com", "https://icons.example/ic_Facebook.png"));
        links.put("YouTube", new Pair<>("https://m.youtube.com", "https://icons.example/ic_YouTube.png"));
        links.put("Amazon.in", new Pair<>("https://amzn.to/2Pq8PSQ", "https://icons.example/ic_Amazon.png"));
        links.put("Flipkart.in", new Pair<>("http://dl.flipkart.com/dl/?affid=AFFILIATE_ID&affExtParam1=quicklinksdefault&affExtParam2={jn-uid}", "https://icons.example/ic_Flipcart.png"));
        links.put("Bing.in", new Pair<>("https://www.bing.com/?search=web&mkt=en-IN&pc=PARTNER_CODE", "https://icons.example/bing.webp"));
        return links;
    }

    public interface QuicklinkFolderCallbacks {

        void onQuicklinkClicked(FolderShortcut shortcut, int adjustedPosition);

    }

}
