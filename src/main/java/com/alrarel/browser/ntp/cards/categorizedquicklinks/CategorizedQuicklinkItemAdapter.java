/*
 * Binds a flat list of shortcuts into icon-and-title tiles inside one horizontal carousel row. A
 * tile is a loading skeleton, a URL shortcut whose icon is fetched asynchronously over a coloured
 * text placeholder, or an action shortcut whose drawable comes straight from its ActionData. The
 * holder's loaded flag ties binding to the asynchronous Picasso callback: binding sets placeholder
 * visibility from it, and the callback flips it before fading the placeholder out. Clicks go
 * through the holder to the activity's current tab or to the actions manager, and are then
 * counted.
 */
package com.alrarel.browser.ntp.cards.categorizedquicklinks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.actionssdk.ActionData;
import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.RoundedMaskView;
import com.alrarel.browser.helpers.ColorHelper;
import com.alrarel.browser.managers.AppNextActionsManager;
import com.alrarel.browser.models.shortcut.LoadingShortcut;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.StringUtils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ContextUtils;
import org.chromium.content_public.browser.LoadUrlParams;

public class CategorizedQuicklinkItemAdapter extends RecyclerView.Adapter<CategorizedQuicklinkItemAdapter.QuicklinkItemViewHolder> {

    /**
     * loaded turns true once an icon is in place. It is set back to false when the holder is
     * rebound to a URL shortcut.
     */
    class QuicklinkItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        RelativeLayout iconContainer;
        TextView iconPlaceholder;
        LinearLayout loadingState;
        TextView title;
        RoundedMaskView roundedMaskView;
        boolean loaded;

        QuicklinkItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.link_icon);
            iconContainer = (RelativeLayout) itemView.findViewById(R.id.icons_container);
            iconPlaceholder = (TextView) itemView.findViewById(R.id.link_icon_placeholder);
            loadingState = (LinearLayout) itemView.findViewById(R.id.loading_state);
            title = (TextView) itemView.findViewById(R.id.link_title);
            roundedMaskView = (RoundedMaskView) itemView.findViewById(R.id.rounded_mask_view);
        }

        /**
         * Without an activity or a current tab nothing happens, not even the count. Type 0 loads
         * the URL in the current tab, type 2 hands the action data to the manager, and any other
         * type is only counted, with the title as its label.
         */
        void onQuicklinkClicked(Shortcut shortcut) {
            if (activity != null && activity.getActivityTab() != null) {
                switch (shortcut.getShortcutType()) {
                    case 0: // URL-based shortcut
                        LoadUrlParams load = new LoadUrlParams(shortcut.getShortcutUrl(), 0);
                        activity.getActivityTab().loadUrl(load);
                        break;
                    case 2: // AppNext action
                        AppNextActionsManager.getInstance().onActionClicked(shortcut.getActionData());
                        break;
                }
                CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.CATEGORIZED_QUICK_LINKS.value(),
                        TrackingStrings.CLICK.value(), shortcut
                        .getTitle());
            }
        }
    }

    /**
     * Only ever replaced as a whole by setData, so adapter positions index straight into it.
     */
    private List<Shortcut> data = new ArrayList<>();
    private AlraRelBrowserActivity activity;

    CategorizedQuicklinkItemAdapter(AlraRelBrowserActivity activity) {
        this.activity = activity;
        // getItemId returns the position itself, so each id is just the item's index.
        setHasStableIds(true);
    }

    @Override
    public CategorizedQuicklinkItemAdapter.QuicklinkItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.alrarel_homepage_link_item, parent, false);
        return new QuicklinkItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuicklinkItemViewHolder holder, int position) {
        Shortcut shortcut = data.get(position);
        // Runs on every bind because the margins and padding are written onto the recycled view
        // itself.
        configureItemSpacing(holder);

        holder.roundedMaskView.setMaskBackgroundColor(holder.itemView.getResources().getColor(R.color.white));

        // An exact class match, so only LoadingShortcut itself, not a subclass, gets the skeleton.
        if (shortcut.getClass() == LoadingShortcut.class) {
            configureLoadingState(holder, true);
        } else {
            configureLoadingState(holder, false);

            final Context context = ContextUtils.getApplicationContext();

            switch (shortcut.getShortcutType()) {
                case 0: // URL-based shortcut
                    // A recycled holder may still carry true from an earlier tile; without this
                    // reset the callback's guard would skip the fade and the placeholder would be
                    // hidden below before the new icon arrives.
                    holder.loaded = false;
                    // Stops a fade left from the previous bind; because that fade keeps its end
                    // state, clearing it lets the placeholder draw again.
                    holder.iconPlaceholder.clearAnimation();
                    updatePlaceholderForSite(holder.iconPlaceholder, shortcut.getTitle());
                    handleIconLoading(holder, shortcut, context);
                    break;
                case 2: // AppNext action
                    configureActionIcon(holder, shortcut.getActionData(), context);
                    AppNextActionsManager.getInstance().setActionDisplayed(shortcut.getActionData());
                    break;
            }

            // An action tile has loaded set by configureActionIcon, so its placeholder is hidden;
            // a URL tile normally shows its placeholder until the icon callback fades it.
            holder.iconPlaceholder.setVisibility(holder.loaded ? View.GONE : View.VISIBLE);

            // The lambda captures this bind's shortcut, and rebinding replaces the listener, so a
            // recycled tile never opens its old target.
            holder.itemView.setOnClickListener(view -> holder.onQuicklinkClicked(shortcut));

            holder.title.setText(shortcut.getTitle());
            // A one-word title such as "News" gets one line; "Sports Scores" has two words and
            // gets up to two.
            if (StringUtils.getNumberOfWords(shortcut.getTitle()) == 1) {
                holder.title.setMaxLines(1);
            } else {
                holder.title.setMaxLines(2);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // All types inflate the same layout, so the type only keeps URL and action holders in
        // separate recycling pools.
        Shortcut row = data.get(i);
        return row.getShortcutType();
    }

    public void setData(List<Shortcut> shortcuts) {
        // Copies the caller's list so later changes to it don't reach the adapter, then rebinds
        // every tile.
        data = new ArrayList<>(shortcuts);
        notifyDataSetChanged();
    }

    /**
     * Shows the site title as text on a background colour that ColorHelper.consistentMdColor picks
     * from that same title, with white text.
     */
    private void updatePlaceholderForSite(TextView placeholder, String siteText) {
        placeholder.setText(siteText);
        placeholder.setBackgroundColor(ContextCompat.getColor(ContextUtils.getApplicationContext(), ColorHelper.consistentMdColor(
                siteText)));
        placeholder.setTextColor(ContextCompat.getColor(ContextUtils.getApplicationContext(), android.R.color.white));
    }

    /**
     * A loading tile shows only the skeleton; every other tile hides it and shows the icon
     * container and title.
     */
    private void configureLoadingState(QuicklinkItemViewHolder holder, boolean isLoading) {
        if (isLoading) {
            holder.loadingState.setVisibility(View.VISIBLE);
            holder.iconContainer.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
        } else {
            holder.loadingState.setVisibility(View.GONE);
            holder.iconContainer.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
        }
    }

    private void configureItemSpacing(QuicklinkItemViewHolder holder) {
        View itemView = holder.itemView;
        // The cast holds because the view was inflated against the RecyclerView parent, which
        // gives it RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        Resources resources = holder.itemView.getResources();
        int horizontalSpacing = resources.getDimensionPixelSize(R.dimen.quicklinks_categories_spacing);
        int topSpacing = resources.getDimensionPixelSize(R.dimen.snippets_padding);
        // Both sides get the margin, so the gap between two neighbouring tiles is twice the
        // dimension.
        layoutParams.setMargins(horizontalSpacing, 0, horizontalSpacing, 0);
        itemView.setPadding(0, topSpacing, 0, 0);
    }

    private void handleIconLoading(QuicklinkItemViewHolder holder, Shortcut shortcut, Context context) {
        // With a null or empty icon URL nothing is fetched and the coloured placeholder stays
        // visible.
        if (!TextUtils.isEmpty(shortcut.getIconUrl())) {
            PicassoUtil.getInstance().load(shortcut.getIconUrl())
                    .config(Bitmap.Config.RGB_565).into(holder.icon, new Callback() {
                @Override
                public void onSuccess() {
                    // The guard runs the fade once per bind even if the callback fires again for
                    // the same holder.
                    if (!holder.loaded) {
                        holder.loaded = true;
                        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                        // Keeps the placeholder fully transparent once the fade ends, until the
                        // listener sets it to GONE.
                        fadeOutAnimation.setFillAfter(true);
                        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                        holder.iconPlaceholder.startAnimation(fadeOutAnimation);
                    }
                }

                // On failure the placeholder simply stays in place of the icon.
                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Colours the icon background from the action name and sets the drawable directly; setting
     * loaded here hides the placeholder when binding finishes.
     */
    private void configureActionIcon(QuicklinkItemViewHolder holder, ActionData actionData, Context context) {
        holder.icon.setBackgroundColor(ContextCompat.getColor(ContextUtils.getApplicationContext(),
                ColorHelper.consistentMdColor(actionData.getActionName())));
        holder.icon.setImageDrawable(actionData.getActionIcon(context));
        holder.loaded = true;
    }
}
