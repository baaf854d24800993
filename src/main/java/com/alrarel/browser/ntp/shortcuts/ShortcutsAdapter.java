/*
 * Shows a list of shortcuts in which each item's shortcut type picks its holder: link rows or
 * category headers. setShortcuts supplies the list and triggers a refresh. Binding a link resets
 * its holder, loads the icon through Picasso and fades out a coloured text placeholder once the
 * icon arrives. Binding a header only sets its title. Every click is passed to the bound holder's
 * own onShortcutClicked, so each holder subclass decides what a click does.
 */
package com.alrarel.browser.ntp.shortcuts;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.helpers.ColorHelper;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.ntp.shortcuts.viewholders.HeaderViewHolder;
import com.alrarel.browser.ntp.shortcuts.viewholders.LinkViewHolder;
import com.alrarel.browser.utilities.PicassoUtil;
import com.squareup.picasso.Callback;

import java.util.List;

import org.chromium.base.ContextUtils;

public class ShortcutsAdapter extends RecyclerView.Adapter<ShortcutViewHolder> {
    private AlraRelBrowserActivity alraRelBrowserActivity;
    private ViewPager alraRelNewTabPageView;
    /**
     * Null until setShortcuts is called, so the list must be set before the RecyclerView asks for
     * a count or view type.
     */
    private List<Shortcut> shortcuts;
    private int layoutResourceId;

    public ShortcutsAdapter(AlraRelBrowserActivity alraRelBrowserActivity, int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
        this.alraRelBrowserActivity = alraRelBrowserActivity;
    }

    public void setShortcuts(List<Shortcut> shortcuts) {
        this.shortcuts = shortcuts;
        notifyDataSetChanged();
    }

    public List<Shortcut> getShortcuts() {
        return this.shortcuts;
    }

    /**
     * The adapter only stores and returns this pager; nothing here reads it.
     */
    public void setNewTabPageView(ViewPager alraRelNewTabPageView) {
        this.alraRelNewTabPageView = alraRelNewTabPageView;
    }

    public ViewPager getNewTabPageView() {
        return this.alraRelNewTabPageView;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the shortcut type itself, so onCreateViewHolder and onBindViewHolder
        // must accept every type the list can hold.
        return shortcuts.get(position).getShortcutType();
    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated up front with the adapter's layout; the header case replaces it with its own
        // layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
        ShortcutViewHolder shortcutViewHolder = null;
        switch (viewType) {
            case ShortcutType.LINK:
                shortcutViewHolder = new LinkViewHolder(view, alraRelBrowserActivity);
                break;
            case ShortcutType.HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shortcut_category_header, parent, false);
                shortcutViewHolder = new HeaderViewHolder(view);
                break;
            // ACTION, FOLDER, DEFAULT and any other value end here and throw, so such shortcuts
            // cannot be shown.
            default:
                throw new RuntimeException("Unexpected ShortcutType " + viewType);

        }
        return shortcutViewHolder;
    }

    @Override
    public void onBindViewHolder(final ShortcutViewHolder holder, int position) {
        final Shortcut shortcut = shortcuts.get(position);

        // Application context used to load the fade-out animation inside the icon callback.
        Context context = ContextUtils.getApplicationContext();
        switch (holder.getItemViewType()) {
            case ShortcutType.LINK:
                // Resets the recycled holder before loading: clears loaded, stops an old fade and
                // cancels any pending Picasso load into this ImageView so a late icon from a
                // previous shortcut cannot land here.
                holder.loaded = false;
                holder.iconPlaceholder.clearAnimation();
                PicassoUtil.getInstance().cancelRequest(holder.icon);
                holder.icon.setImageDrawable(null);
                if (!TextUtils.isEmpty(shortcut.getIconUrl())) {
                    PicassoUtil.getInstance()
                        .load(shortcut.getIconUrl())
                        .config(Bitmap.Config.RGB_565)
                        .into(holder.icon, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Checks loaded so that only the first success for this bind
                                // starts the fade.
                                if (!holder.loaded) {
                                    holder.loaded = true;
                                    // Fade out the placeholder
                                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                                    // Keeps the faded-out state until the listener sets the
                                    // placeholder to GONE.
                                    animation.setFillAfter(true);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            holder.iconPlaceholder.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    holder.iconPlaceholder.startAnimation(animation);
                                }
                            }

                            @Override
                            public void onError() {
                            }
                        });
                }
                holder.title.setText(shortcut.getTitle());
                updatePlaceholderForSite(holder.iconPlaceholder, shortcut.getTitle());
                // If Picasso delivered the icon from memory during into(), loaded is already true
                // and the placeholder is hidden straight away; otherwise it stays visible until
                // the fade.
                holder.iconPlaceholder.setVisibility(holder.loaded ? View.GONE : View.VISIBLE);
                break;
            case ShortcutType.HEADER:
                // Headers show only their category; their icon views are left untouched.
                String category = shortcut.getCategory();
                holder.title.setText(category);
                break;
            default:
                throw new RuntimeException("Unexpected ShortcutType " + holder.getItemViewType() );
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the shortcut bound here and lets the holder subclass decide how to act
                // on it.
                holder.onShortcutClicked(shortcut);
            }
        });
    }

    /**
     * Draws white title text on a background colour that ColorHelper picks from the title.
     */
    private void updatePlaceholderForSite(TextView iconPlaceholder, String title) {
        iconPlaceholder.setText(title);
        iconPlaceholder.setBackgroundColor(ContextCompat.getColor(alraRelBrowserActivity, ColorHelper.consistentMdColor(title)));
        iconPlaceholder.setTextColor(ContextCompat.getColor(alraRelBrowserActivity, android.R.color.white));
    }

    @Override
    public int getItemCount() {
        return shortcuts.size();
    }

    public interface ShortcutsAdapterCallbacks {
        void onShortcutClicked(Shortcut shortcut);
    }
}
