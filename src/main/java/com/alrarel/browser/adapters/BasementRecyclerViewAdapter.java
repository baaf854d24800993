/*
 * Grid adapter for one page of basement menu items, with the item list taken from
 * BasementItem.itemsForPage(page). Each bind stores the item, reads incognito style from the
 * current tab model, applies shouldEnableViewHolder, then checkIsActionComplete picks the label
 * and icon for the item's on or off state and recolours text and icon. Taps go to the
 * ItemClickListener with the adapter position. Holders can also play a spring shrink-and-grow
 * animation.
 */
package com.alrarel.browser.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.helpers.FullScreenHelper;
import com.alrarel.browser.helpers.NavigationHelper;
import com.alrarel.browser.helpers.NightModeHelper;
import com.alrarel.browser.helpers.UIHelper;
import com.alrarel.browser.managers.AdBlockManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.models.basement.BasementItem;
import com.alrarel.browser.utilities.StyleUtils;

import java.util.Arrays;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.accessibility.FontSizePrefs;
import org.chromium.chrome.browser.download.DownloadUtils;
import org.chromium.chrome.browser.tab.Tab;

/*
 * RecyclerView adapter used to render the basement icons (settings, sharing, etc).
 */
public class BasementRecyclerViewAdapter extends RecyclerView.Adapter<BasementRecyclerViewAdapter.BasementRecyclerViewHolder> {

    // bare-bones view holder for the grid item
    public class BasementRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set in onBindViewHolder before the other holder methods run; those methods read it, so
         * they need a bound holder.
         */
        public BasementItem item;
        public ImageView icon;
        public TextView label;
        public View container;
        /**
         * Style id from StyleUtils for incognito or normal mode; it is used for every colour
         * lookup.
         */
        private int style;
        private boolean isIncognito;
        /**
         * Created on the first animation and reused after that.
         */
        private Spring spring;

        public BasementRecyclerViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (TextView) itemView.findViewById(R.id.label);
            container = itemView.findViewById(R.id.container);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                // updating.
                mClickListener.onItemClick(item, getAdapterPosition());
            }
        }

        public void setEnabled(boolean enabled) {
            setEnabled(enabled, false);
        }

        /**
         * Binding passes false because checkIsActionComplete recolours right after. Passing true
         * recolours at once.
         */
        public void setEnabled(boolean enabled, boolean changeFilter) {
            container.setEnabled(enabled);
            label.setEnabled(enabled);
            icon.setEnabled(enabled);
            if (changeFilter) {
                updateTextColor();
                updateIconImageFilters();
            }
        }

        public void checkIsActionComplete() {
            boolean actionComplete;
            switch (item) {
                // An existing bookmark shows the complete label and icon, and the item is disabled
                // so it can't be added again.
                case ADD_BOOKMARK:
                    boolean bookmarkExists = activity.doesBookmarkExist(null);
                    setIsActionComplete(bookmarkExists);
                    if (bookmarkExists) {
                        setEnabled(false, true);
                    }
                    break;
                // Save page always shows its default state.
                case SAVE_PAGE:
                    actionComplete = false;
                    setIsActionComplete(actionComplete);
                    break;
                case ADBLOCK:
                    actionComplete = AdBlockManager.isAdBlockEnabled();
                    setIsActionComplete(actionComplete);
                    break;
                case REQUEST_DESKTOP_SITE:
                    Tab activityTab = activity.getActivityTab();
                    // With no active tab, desktop mode counts as off.
                    actionComplete = (activityTab != null && activityTab.getUseDesktopUserAgent());
                    setIsActionComplete(actionComplete);
                    break;
                case FORCE_ZOOM:
                    setIsActionComplete(FontSizePrefs.getInstance(activity).getForceEnableZoom());
                    break;
                case NIGHT_MODE:
                    setIsActionComplete(NightModeHelper.isNightModeOn());
                    break;
                case FULLSCREEN:
                    setIsActionComplete(FullScreenHelper.isFullScreen());
                    break;
                default:
                    actionComplete = false;
                    setIsActionComplete(actionComplete);
                    break;
            }
        }

        /**
         * A resource id of 0 or less means "none". In incognito or night mode, the night-complete
         * icon wins when the action is complete and one exists. Otherwise any night default icon
         * replaces the chosen one, even when the action is complete: for example, complete with a
         * night-complete id of 0 and a night default id above 0 gives the night default.
         */
        private int getIconRes(boolean actionComplete) {
            int iconRes = actionComplete ? item.getActionCompleteIconResource() :
                    item.getDefaultIconResource();

            if (isIncognito || NightModeHelper.isNightModeOn()) {
                if (actionComplete && item.getNightModeActionCompleteIconResource() > 0) {
                    iconRes = item.getNightModeActionCompleteIconResource();
                } else if (item.getNightModeIconResource() > 0) {
                    iconRes = item.getNightModeIconResource();
                }
            }

            // The disabled invite icon overrides all of the above. It reads the container's state,
            // so setEnabled must run before this.
            if (item == BasementItem.INVITE_A_FRIEND && !container.isEnabled()) {
                if (isIncognito || NightModeHelper.isNightModeOn()) {
                    iconRes = R.drawable.ic_hamburger_invite_nm_disabled;
                } else {
                    iconRes = R.drawable.ic_hamburger_invite_disabled;
                }
            }

            return iconRes;
        }

        /**
         * The complete label is used only when the action is complete and the item has a complete
         * string id above 0; otherwise the default string is shown.
         */
        public void setIsActionComplete(boolean actionComplete) {
            String str = activity.getString(
                    (actionComplete && item.getActionCompleteStringResource() > 0) ?
                    item.getActionCompleteStringResource() :
                    item.getDefaultStringResource());

            label.setText(str);

            int iconRes = getIconRes(actionComplete);
            Context context = ContextUtils.getApplicationContext();

            Drawable drawable = AppCompatResources.getDrawable(context, iconRes);
            icon.setImageDrawable(drawable);

            updateTextColor();
            updateIconImageFilters();
        }

        private void setStyleVariables(boolean isIncognito) {
            style = StyleUtils.getCurrentStyle(isIncognito);
            this.isIncognito = isIncognito;
        }

        private void updateTextColor() {
            Context context = ContextUtils.getApplicationContext();
            if (label.isEnabled()) {
                label.setTextColor(StyleUtils.getStyledColor(context, style, R.attr.basementItemEnabledColor));
            } else {
                label.setTextColor(StyleUtils.getStyledColor(context, style, R.attr.basementItemDisabledColor));
            }
        }

        /**
         * Filters are cleared first so a tint left on a recycled holder doesn't carry over.
         * ENABLED tints only enabled icons, DISABLED only disabled ones, ALL tints both, and any
         * other state stays untinted.
         */
        private void updateIconImageFilters() {
            UIHelper.clearImageFilters(icon);
            BasementItem.FilterableStates filterable = item.getFilterableStates();
            Context context = ContextUtils.getApplicationContext();

            switch (filterable) {
                case ENABLED:
                    if (icon.isEnabled()) {
                        UIHelper.setImageColor(icon, StyleUtils.getStyledColor(context, style, R.attr.basementItemEnabledColor));
                    }
                    break;
                case DISABLED:
                    if (!icon.isEnabled()) {
                        UIHelper.setImageColor(icon, StyleUtils.getStyledColor(context, style, R.attr.basementItemDisabledColor));
                    }
                    break;
                case ALL:
                    if (icon.isEnabled()) {
                        UIHelper.setImageColor(icon, StyleUtils.getStyledColor(context, style, R.attr.basementItemEnabledColor));
                    } else {
                        UIHelper.setImageColor(icon, StyleUtils.getStyledColor(context, style, R.attr.basementItemDisabledColor));
                    }
                    break;
                default:
                    // nothing to do
                    break;
            }
        }

        /**
         * Rebound's SpringConfig takes tension 40 and friction 5. Scale is 1 minus the spring
         * value, so 1 gives scale 0 and 0 gives full size. With overshoot not clamped, the value
         * can dip below 0 and the item briefly grows past full size.
         */
        public void animateSpring(SpringSystem springSystem) {
            if (spring == null) {
                spring = springSystem.createSpring();
                SpringConfig config = new SpringConfig(40, 5);
                spring.setSpringConfig(config);
                spring.setOvershootClampingEnabled(false);
                spring.addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float value = 1f - (float) spring.getCurrentValue();
                        itemView.setScaleX(value);
                        itemView.setScaleY(value);
                    }
                });

            }
            // Every call restarts from the shrunk state, even if an earlier animation is still
            // running.
            spring.setCurrentValue(1); // start fully shrunk
            spring.setEndValue(0); // spring back to full size
        }
    }

    private LayoutInflater mInflater;
    private AlraRelBrowserActivity activity;
    private int page;
    private ItemClickListener mClickListener;

    // constructor
    public BasementRecyclerViewAdapter(AlraRelBrowserActivity activityParam, int page) {
        this.mInflater = LayoutInflater.from(activityParam);
        this.activity = activityParam;
        this.page = page;
        // Ids equal positions (see getItemId), so each slot on a page keeps its id across rebinds.
        setHasStableIds(true);
    }

    // inflates the cell layout from xml when needed
    @Override
    public BasementRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.basement_recyclerview_item, parent, false);
        return new BasementRecyclerViewHolder(view);
    }

    // binds the data to the xml TextViews and ImageViews
    @Override
    public void onBindViewHolder(BasementRecyclerViewHolder holder, int position) {
        BasementItem item = getItem(position);
        holder.item = item;
        // Incognito is read again on each bind, so a rebind after switching tab models restyles
        // the holder.
        holder.setStyleVariables(activity.getCurrentTabModel().isIncognito());
        holder.setEnabled(shouldEnableViewHolder(item));
        holder.checkIsActionComplete();
    }

    /**
     * Off the home screen with an active tab, save page follows DownloadUtils and the rest fall
     * through. On the home screen or with no tab, the page-specific actions return false. Invite a
     * friend then follows the referral setting, and every other item is enabled.
     */
    public boolean shouldEnableViewHolder(BasementItem item) {
        boolean enabled = true;
        Tab tab = activity.getActivityTab();
        if (!NavigationHelper.isOnHomeScreen(activity) && tab != null) {
            switch (item) {
                case SAVE_PAGE:
                    return DownloadUtils.isAllowedToDownloadPage(tab);
            }
        } else {
            // page-specific actions are unavailable without a page
            switch (item) {
                case ADD_BOOKMARK:
                case SAVE_PAGE:
                case REFRESH:
                case SHARE:
                case FIND_IN_PAGE:
                case REQUEST_DESKTOP_SITE:
                case ADD_TO_HOME_SCREEN:
                    return false;
            }
        }
        switch (item) {
            case INVITE_A_FRIEND:
                enabled = ReferralManager.areReferralsEnabled();
                break;
        }
        return enabled;
    }

    /**
     * The list is fetched again on every call; getItem, getItemCount and getPosition all go
     * through here.
     */
    public BasementItem[] getItems() {
        return BasementItem.itemsForPage(page);
    }

    // convenience method for getting data at click position
    public BasementItem getItem(int id) {
        return getItems()[id];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns -1 when the item isn't on this page.
     */
    public int getPosition(BasementItem item) {
        return Arrays.asList(getItems()).indexOf(item);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return getItems().length;
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(BasementItem item, int position);
    }
}
