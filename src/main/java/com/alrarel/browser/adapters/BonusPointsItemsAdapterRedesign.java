/*
 * Feeds a RecyclerView with a bonus points screen. The rows are an optional invite header, an
 * optional titled row of daily streak circles, titled sections of available and completed boosts,
 * and a closing footer. While loading, it shows a screen full of placeholder rows instead.
 * getItemCount, getItemViewType, the isPosition checks, onBindSectionTitleView and getItem each
 * rebuild the same row layout from the referral flag, whether the streak map has entries, and the
 * two list sizes, so they must change together. The list setters, setLoading and the asynchronous
 * updateStreakBoostsMap replace state and then force a full rebind with notifyDataSetChanged.
 */
package com.alrarel.browser.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.LearnMoreActivity;
import com.alrarel.browser.adapters.viewholders.RecyclerFooterMascotCTAViewHolder;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.BonusPointsCoinIcon;
import com.alrarel.browser.customviews.BoostProgressView;
import com.alrarel.browser.database.point_boost.PointBoostDatabase;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.PointBoostInfoDialogRedesign;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.StringUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.base.ContextUtils;

public class BonusPointsItemsAdapterRedesign extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = BonusPointsItemsAdapterRedesign.class.getSimpleName();

    /**
     * Both lists are unmodifiable views over the lists the caller passed in. They cannot be
     * changed through this adapter, but later changes the caller makes to its own list show
     * through here without any notify.
     */
    private List<BoostEntry> availableBoosts;
    private List<BoostEntry> completedBoosts;
    /**
     * While true, every row after the invite header is a loading placeholder, and no footer is
     * shown.
     */
    private boolean isLoading;
    /**
     * Read once at construction, so the invite header row keeps being counted even if referrals
     * are switched off later; onBindInviteHeaderView then hides that row instead of removing it.
     */
    private final boolean referralsEnabled;
    /**
     * Streak boosts keyed by milestone. Once it has any entry, the streak title and streak control
     * rows appear. It is only added to and never cleared, so a milestone seen once keeps its entry
     * until another boost with the same key replaces it.
     */
    private Map<Number, PointBoost> streakBoostsMap;
    /**
     * The unredeemed streak boost whose progress decides how many days the streak circles mark as
     * reached; null makes the circles count from day 1.
     */
    private PointBoost currentStreakInProgress;

    /**
     * Upper limit on completed boosts listed line by line in one group row; any boosts past it are
     * summed into a single closing line.
     */
    private static final int GROUP_BOOST_MAX_DISPLAY = 10;

    public BonusPointsItemsAdapterRedesign(List<BoostEntry> availableBoosts, List<BoostEntry> completedBoosts, boolean isLoading) {
        this.availableBoosts = Collections.unmodifiableList(availableBoosts);
        this.completedBoosts = Collections.unmodifiableList(completedBoosts);
        this.isLoading = isLoading;
        this.referralsEnabled = ReferralManager.areReferralsEnabled();
        // Starts empty, so the streak rows stay off until updateStreakBoostsMap has filled it.
        streakBoostsMap = new HashMap<>();
    }

    public void setAvailableBoosts(List<BoostEntry> availableBoosts) {
        this.availableBoosts = Collections.unmodifiableList(availableBoosts);
        // A full refresh is needed because the list sizes move the completed section title, its
        // items and the footer to other positions.
        this.notifyDataSetChanged();
    }

    public void setCompletedBoosts(List<BoostEntry> completedBoosts) {
        this.completedBoosts = Collections.unmodifiableList(completedBoosts);
        this.notifyDataSetChanged();
    }

    /**
     * Derived from the map rather than stored, so every position calculation switches to the
     * streak layout as soon as the first streak boost is loaded.
     */
    public boolean streaksEnabled() {
        return !this.streakBoostsMap.isEmpty();
    }

    /**
     * Loads all boosts from the database and handles them in a callback. Each streak boost is
     * recorded by milestone, and the unredeemed streak with the lowest positive milestone becomes
     * the one in progress. For example, unredeemed streaks with milestones 10 and then 7 end with
     * the 7-day one chosen. The adapter is notified only after the whole list is processed.
     */
    public void updateStreakBoostsMap() {
        final BonusPointsItemsAdapterRedesign adapter = this;
        PointBoostDatabase.getInstance().getBoosts(items -> {
            // Cleared on each load, so a streak redeemed since the last load stops being the
            // current one.
            currentStreakInProgress = null;
            for (PointBoost item : items) {
                if (item.isStreakBoost()) {
                    Number milestone = item.getMilestone();
                    // A later boost with the same milestone replaces the earlier one. The streak
                    // circles look entries up by an Integer day number, so only keys equal to such
                    // an Integer are found there.
                    streakBoostsMap.put(milestone, item);
                } else {
                    // Non-streak boosts never reach the redemption check below.
                    continue;
                }
                if (!item.isRedeemed()) {
                    // The first unredeemed streak is taken as it is; later ones replace it only
                    // when their milestone is positive and smaller.
                    if (currentStreakInProgress == null) {
                        currentStreakInProgress = item;
                    } else {
                        Number streakNumber = item.getMilestone();
                        if (streakNumber != null && streakNumber.intValue() > 0) {
                            if (streakNumber.intValue() < currentStreakInProgress.getMilestone().intValue()) {
                                currentStreakInProgress = item;
                            }
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        });
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        this.notifyDataSetChanged();
    }

    /**
     * Either one boost or a group of boosts shown as a single row. The completed row reads isGroup
     * to decide between one line and a stacked list.
     */
    public static interface BoostEntry {
        public abstract PointBoost getBoost(); // Returns a single, representative PointBoost

        public abstract boolean isGroup();  // True if this is a group, false if just a single PointBoost

        public abstract String getLabelTranslation();   // Returns the centralized label for this boost/group
    }

    // For handling single (non-group) PointBoosts
    public static class PointBoostEntry implements BoostEntry {
        private final PointBoost boost;

        /**
         * Rejects null here, so getBoost and getLabelTranslation never meet a null boost.
         */
        public PointBoostEntry(PointBoost boost) {
            if (boost == null) {
                throw new RuntimeException("PointBoostEntry: Cannot instatiate for null boost!");
            }
            this.boost = boost;
        }

        @Override
        public PointBoost getBoost() {
            return boost;
        }

        @Override
        public boolean isGroup() {
            return false;
        }

        @Override
        public String getLabelTranslation() {
            return boost.getLabelTranslation();
        }
    }

    // For grouping together several PointBoosts under the first one's label
    public static class PointBoostGroupEntry implements BoostEntry {

        /**
         * Copied on the way in and on the way out, so callers cannot change the group after it is
         * built. The constructor guarantees at least one element.
         */
        private final PointBoost[] boosts;

        public PointBoostGroupEntry(PointBoost[] boosts) {
            if (boosts == null || boosts.length == 0) {
                throw new RuntimeException("PointBoostGroupEntry: Cannot instantiate with empty list!");
            }
            this.boosts = boosts.clone();
        }

        @Override
        public boolean isGroup() {
            // A one-element group reports false, so the completed row shows it like a single boost
            // instead of as a stacked list.
            return boosts.length > 1;
        }

        @Override
        public PointBoost getBoost() {
            // The first boost stands for the whole group. It supplies the label and the redeemed
            // flag that getItemViewType uses to choose between the available and completed
            // layouts.
            return boosts[0];
        }

        @Override
        public String getLabelTranslation() {
            return boosts[0].getLabelTranslation();
        }

        public PointBoost[] getBoosts() {
            // Each call allocates and returns a new copy of the array.
            return boosts.clone();
        }
    }

    public int availableBoostCount() {
        return availableBoosts.size();
    }

    public int completedBoostCount() {
        return completedBoosts.size();
    }

    private enum ViewType {
        INVITE_HEADER,
        STREAKS,
        FOOTER,
        SECTION_TITLE,
        LOADING,
        ITEM_AVAILABLE,
        ITEM_COMPLETE
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        // View types are these enum ordinals, as produced by getItemViewType; indexing values()
        // turns them back into constants.
        ViewType viewTypeEnum = ViewType.values()[viewType];

        switch (viewTypeEnum) {
            case INVITE_HEADER:
                viewHolder = getHeaderView(inflater, parent);
                break;
            case STREAKS:
                viewHolder = getStreaksView(inflater, parent);
                break;
            case FOOTER:
                viewHolder = getFooterView(inflater, parent);
                break;
            case SECTION_TITLE:
                viewHolder = getSectionTitleView(inflater, parent);
                break;
            case LOADING:
                viewHolder = getLoadingView(inflater, parent);
                break;
            case ITEM_AVAILABLE:
                viewHolder = getAvailableItemView(inflater, parent);
                break;
            case ITEM_COMPLETE:
                viewHolder = getCompleteItemView(inflater, parent);
                break;
            default:
                throw new RuntimeException("Impossible ViewType: " + viewTypeEnum);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class rather than by view type. The item check uses
        // isAssignableFrom, so both the available and the completed subclasses reach
        // onBindItemView.
        if (HeaderViewHolderRedesign.class.isInstance(holder)) {
            onBindInviteHeaderView((HeaderViewHolderRedesign)holder);
        } else if (StreaksViewHolder.class.isInstance(holder)) {
            // The holder receives the adapter's current map and in-progress streak on every bind,
            // so the rebind that follows updateStreakBoostsMap refreshes the circles.
            onBindStreaksView((StreaksViewHolder)holder, streakBoostsMap, currentStreakInProgress);
        } else if (BonusPointsItemRedesign.class.isAssignableFrom(holder.getClass())) {
            onBindItemView((BonusPointsItemRedesign)holder, getItem(position), position);
        } else if (RecyclerFooterMascotCTAViewHolder.class.isInstance(holder)) {
            onBindFooterView((RecyclerFooterMascotCTAViewHolder)holder);
        } else if (BonusPointsItemRedesignLoading.class.isInstance(holder)) {
            onBindLoadingItemView((BonusPointsItemRedesignLoading)holder);
        } else if (BonusPointsItemRedesignSectionTitle.class.isInstance(holder)) {
            onBindSectionTitleView((BonusPointsItemRedesignSectionTitle)holder, position);
        }
    }

    /*
     * Returns the BoostEntry shown at the given adapter position, skipping the
     * invite header, the streak rows and the section titles above it.
     */
    protected BoostEntry getItem(int position) {
        // Counts the rows above the available section title: one for the invite header and two for
        // the streak title and control. Example with referrals on, streaks on, 3 available and 2
        // completed: headerRows is 3 and position 3 is the Bonuses title. Positions 4 to 6 give
        // available indexes 0 to 2, position 7 is the completed title, and positions 8 and 9 give
        // completed indexes 0 and 1.
        int headerRows = (referralsEnabled ? 1 : 0) +
                (streaksEnabled() ? 2 : 0);
        int completeAvailableNum = availableBoostCount();
        boolean hasAvailable = completeAvailableNum > 0;
        int availableIndex = (position - headerRows - 1);
        int completeDividerNum = completedBoostCount();
        // Subtracts everything above the first completed item: the header rows, the available
        // title if any, all available items and the completed title.
        int completeDividerIndex = position - (headerRows + (hasAvailable ? 1 : 0) + completeAvailableNum + 1);
        boolean hasCompleted = completeDividerNum > 0;
        BoostEntry currentEntry;

        // Only upper bounds are checked. This must be reached only for positions already ruled out
        // as header, streak, title or footer rows, as getItemViewType does.
        if (hasAvailable && availableIndex < completeAvailableNum) {
            currentEntry = availableBoosts.get(availableIndex);
        } else if (hasCompleted && completeDividerIndex < completeDividerNum) {
            currentEntry = completedBoosts.get(completeDividerIndex);
        } else {
            // Reached for positions past both lists, such as the footer position.
            throw new RuntimeException("Invalid boost item index: " + position);
        }

        return currentEntry;
    }

    private void onBindSectionTitleView(BonusPointsItemRedesignSectionTitle holder, int position) {
        // The streak title sits directly under the invite header, one row above the streak
        // control, and the available title follows the two streak rows. Any other section-title
        // position is taken to be the completed title, so this relies on isPositionSectionTitle
        // having matched the position first.
        int headerRows = (referralsEnabled ? 1 : 0);
        boolean isStreaksTitle = streaksEnabled() && position == headerRows;
        headerRows += (streaksEnabled() ? 2 : 0);
        boolean isAvailableTitle = ((availableBoostCount() > 0) && position == headerRows);

        if (isStreaksTitle) {
            holder.sectionTitle.setText(R.string.days_in_a_row);
        } else if (isAvailableTitle) {
            holder.sectionTitle.setText(R.string.bonuses);
        } else {
            holder.sectionTitle.setText(R.string.completed_bonuses);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters. The invite header wins even while loading, and loading then
        // claims every other row. The footer test comes before the section titles. Only the
        // remaining positions reach getItem, where the representative boost's redeemed flag picks
        // the completed or the available layout.
        return isPositionInviteHeader(position) ? ViewType.INVITE_HEADER.ordinal() :
                isLoading ? ViewType.LOADING.ordinal() :
                        isPositionStreaks(position) ? ViewType.STREAKS.ordinal() :
                                isPositionFooter(position) ? ViewType.FOOTER.ordinal() :
                                        isPositionSectionTitle(position) ? ViewType.SECTION_TITLE.ordinal() :
                                                getItem(position).getBoost().isRedeemed() ? ViewType.ITEM_COMPLETE.ordinal():
                                                        ViewType.ITEM_AVAILABLE.ordinal();
    }

    private boolean isPositionInviteHeader(int position) {
        return referralsEnabled && position == 0;
    }

    private boolean isPositionStreaks(int position) {
        if (!streaksEnabled()) {
            return false;
        }
        // The streak control follows its title row, so it sits at position 2 with the invite
        // header and at position 1 without it.
        return position == (referralsEnabled ? 2 : 1);
    }

    private boolean isPositionFooter(int position) {
        // Also matches the last placeholder row while loading, but the loading check in
        // getItemViewType runs first.
        return position == getItemCount() - 1;
    }

    /**
     * Walks the layout from the top down. With referrals off, streaks off, no available boosts and
     * 2 completed ones, headerRows stays 0 and position 0 is the completed title.
     */
    private boolean isPositionSectionTitle(int position) {
        int headerRows = (referralsEnabled ? 1 : 0);

        if (streaksEnabled() && position == headerRows) {
            return true;
        } else {
            headerRows += (streaksEnabled() ? 2 : 0);
        }

        if ((availableBoostCount() > 0) && position == headerRows) {
            return true;
        } else {
            // Skips the available title and all available items to reach the completed title's
            // position.
            headerRows += (availableBoostCount() > 0 ? 1 : 0) + availableBoostCount();
        }

        return (completedBoostCount() > 0) && position == headerRows;
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the footer; the loading branch replaces this value entirely.
        int itemCount = 1;  // +1 for footer view
        if (isLoading) {
            Resources resources = ContextUtils.getApplicationContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Fills one screen height with placeholder cards, rounding down: a 1920 pixel tall
            // display and a 240 pixel card give 8 rows, and no footer is added. When referrals are
            // enabled, the first of these positions is the invite header.
            itemCount = metrics.heightPixels / resources.getDimensionPixelSize(getItemDpHeight(resources));
        } else {
            int availableCompleteNum = availableBoostCount();
            int completeDividerNum = completedBoostCount();
            // Must agree with the positions used by getItem and the isPosition checks. For
            // example, referrals on, streaks on, 3 available and 2 completed give 3+2+1+2+1+1+1 =
            // 11 rows, with the footer at position 10.
            itemCount = availableCompleteNum + completeDividerNum +  // All items
                    (referralsEnabled ? 1 : 0) +         // Invite header, potentially
                    (streaksEnabled() ? 2 : 0) +             // Streaks control + section title, potentially
                    itemCount +                              // Footer
                    (availableCompleteNum > 0 ? 1 : 0) + // Section title for available bonuses
                    (completeDividerNum > 0 ? 1 : 0);   // Section title for completed bonuses
        }

        return itemCount;
    }

    protected StreaksViewHolder getStreaksView(LayoutInflater inflater, ViewGroup viewGroup) {
        View streaksView = inflater.inflate(R.layout.widget_streaks_control, viewGroup, false);
        return new StreaksViewHolder(streaksView);
    }

    protected HeaderViewHolderRedesign getHeaderView(LayoutInflater inflater, ViewGroup viewGroup) {
        View headerView;
        // Either layout is wrapped by HeaderViewHolderRedesign, which looks up the same view ids
        // in both.
        if (ReferralManager.isTwoSidedReferrer()) {
            headerView = inflater.inflate(R.layout.invite_friends_two_sided_control, viewGroup, false);
        } else {
            headerView = inflater.inflate(R.layout.invite_friends_control, viewGroup, false);
        }
        return new HeaderViewHolderRedesign(headerView);
    }

    protected BonusPointsItemRedesignSectionTitle getSectionTitleView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.recycler_header_text, viewGroup, false);
        return new BonusPointsItemRedesignSectionTitle(view);
    }

    protected BonusPointsItemRedesign getCompleteItemView(LayoutInflater inflater, ViewGroup viewGroup) {
        View bindingCompleteItemView = inflater.inflate(R.layout.widget_bonus_points_item_completed, viewGroup, false);
        return new BonusPointsItemCompleteRedesign(bindingCompleteItemView);
    }

    protected BonusPointsItemRedesign getAvailableItemView(LayoutInflater inflater, ViewGroup viewGroup) {
        View bindingAvailableItemView = inflater.inflate(R.layout.widget_bonus_points_item_available, viewGroup, false);
        return new BonusPointsItemRedesignAvailable(bindingAvailableItemView);
    }

    protected RecyclerFooterMascotCTAViewHolder getFooterView(LayoutInflater inflater, ViewGroup viewGroup) {
        View bindingFooterView = inflater.inflate(R.layout.recycler_footer_mascot_left_cta, viewGroup, false);
        return new RecyclerFooterMascotCTAViewHolder(bindingFooterView);
    }

    protected BonusPointsItemRedesignLoading getLoadingView(LayoutInflater inflater, ViewGroup viewGroup) {
        View bindingLoadingItemView = inflater.inflate(R.layout.widget_bonus_points_item_loading, viewGroup, false);
        return new BonusPointsItemRedesignLoading(bindingLoadingItemView);
    }

    protected void onBindInviteHeaderView(HeaderViewHolderRedesign holder) {
        // Checked live, unlike the referralsEnabled field, so a header row counted at construction
        // is collapsed with GONE if referrals have since been turned off.
        if (!ReferralManager.areReferralsEnabled()) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        holder.itemView.setVisibility(View.VISIBLE);
        int referralValue = ReferralManager.getReferralValue();

        // Two-sided referrers see a pluralised points line and the button opens the referral
        // activity. Everyone else gets an HTML description and a share launch. Both clicks are
        // counted the same way first.
        if (ReferralManager.isTwoSidedReferrer()) {
            String inviteFriendsDescription = holder.itemView.getResources().getQuantityString(
                    R.plurals.plus_x_points, referralValue,
                    StringUtils.formatPointsText(referralValue));
            holder.inviteFriendsDescription.setText(inviteFriendsDescription);
            holder.inviteFriendsCTA.setOnClickListener((View viewClicked) -> {
                    CounterClient.count(TrackingStrings.REFERRAL, TrackingStrings.EARN_MORE, TrackingStrings.CLICK);
                    Context context = ContextUtils.getApplicationContext();
                    context.startActivity(ReferralManager.getReferralActivityIntent(context));
            });
        } else {
            holder.inviteFriendsDescription.setText(Html.fromHtml(holder.itemView.getResources().getString(R.string.invite_control_desc_each, referralValue)));
            holder.inviteFriendsCTA.setOnClickListener((View viewClicked) -> {
                    CounterClient.count(TrackingStrings.REFERRAL, TrackingStrings.EARN_MORE, TrackingStrings.CLICK);
                    ReferralManager.launchReferralShare(ContextUtils.getApplicationContext());
            });
        }
    }

    protected void onBindStreaksView(StreaksViewHolder holder, Map<Number, PointBoost> boostsMap, PointBoost currentStreak) {
        if (!streaksEnabled()) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.streakBoostsMap = boostsMap;
            holder.currentStreakInProgress = currentStreak;
            // Rebinds all ten day circles of the inner horizontal list with the state just handed
            // over.
            holder.streaksRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    protected void onBindItemView(BonusPointsItemRedesign holder, BoostEntry boostEntry, int position)  {
        // The holder subclass decides what the description shows and whether the row is clickable;
        // the base class sets only the title.
        holder.initUi(boostEntry, position);
    }

    protected void onBindFooterView(RecyclerFooterMascotCTAViewHolder footerViewHolder) {
        Resources resources = ContextUtils.getApplicationContext().getResources();
        String footerButtonText = resources.getString(R.string.want_to_know_more);
        String footerLink = resources.getString(R.string.how_it_works);
        int mascotImageResId = R.drawable.ic_blu_happy_phone_cropped;
        // The mascot is resized to a square from one dimension resource before initUI runs.
        int mascotSize = resources.getDimensionPixelOffset(R.dimen.mb_bonus_points_footer_mascot_width_height);
        RelativeLayout.LayoutParams params = footerViewHolder.getMascotLayoutParams();
        params.height = mascotSize;
        params.width = mascotSize;
        footerViewHolder.setMascotLayoutParams(params);
        footerViewHolder.initUI(mascotImageResId, footerButtonText, footerLink, (View view) -> {
                Context context = view.getContext();
                Intent intent = new Intent(context, LearnMoreActivity.class);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
                if (!Activity.class.isAssignableFrom(context.getClass())) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
        });
    }

    /**
     * Placeholder rows carry no data, so there is nothing to bind.
     */
    protected void onBindLoadingItemView(BonusPointsItemRedesignLoading holder) {

    }

    private static class HeaderViewHolderRedesign extends RecyclerView.ViewHolder {
        View inviteFriendsCTA;
        TextView inviteFriendsDescription;
        TextView inviteFriendsTitle;

        public HeaderViewHolderRedesign(View itemView) {
            super(itemView);
            this.inviteFriendsCTA = itemView.findViewById(R.id.invite_friends_cta);
            this.inviteFriendsDescription = (TextView) itemView.findViewById(R.id.invite_friends_description);
            this.inviteFriendsTitle = (TextView) itemView.findViewById(R.id.invite_friends_title);
        }
    }

    /**
     * Holds the streak control: a horizontal RecyclerView whose anonymous adapter reads this
     * holder's map and current-streak fields. onBindStreaksView sets those fields before notifying
     * the inner adapter.
     */
    static private class StreaksViewHolder extends RecyclerView.ViewHolder {

        RecyclerView streaksRecyclerView;
        Map<Number, PointBoost> streakBoostsMap;
        PointBoost currentStreakInProgress = null;

        public StreaksViewHolder(View itemView) {
            super(itemView);
            streaksRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            streaksRecyclerView.setLayoutManager(layoutManager);

            RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_streaks_item, parent, false);
                    return new StreakItemHolder(view);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
                    StreakItemHolder holder = (StreakItemHolder) baseHolder;
                    // Nothing is drawn until onBindStreaksView has handed over a map.
                    if (holder == null || streakBoostsMap == null) return;

                    // Holders are recycled, so both containers and the click listener are reset
                    // before this day is set up.
                    holder.completeContainer.setVisibility(View.GONE);
                    holder.incompleteContainer.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(null);
                    // Treats progress as a percentage of the milestone: progress 40 on a 10-day
                    // streak gives round(4.0) = day 4. With no streak in progress, the count is
                    // day 1.
                    int currentStreakDay = (currentStreakInProgress != null) ? Math.round(currentStreakInProgress.getProgress() * currentStreakInProgress.getMilestone().intValue() / 100.0f) : 1;
                    // Positions are zero-based and days one-based. With day 4 reached, positions 4
                    // to 9 (days 5 to 10) count as future days.
                    boolean isFutureDay = position + 1 > currentStreakDay;
                    PointBoost boost = streakBoostsMap.get(position + 1);
                    // A day without a streak boost shows only its circle, with no reward.
                    if (boost == null) {
                        holder.circle.setProgressState(position + 1, false, isFutureDay, false);
                    } else {
                        if (boost.isRedeemed()) {
                            holder.completeContainer.setVisibility(View.VISIBLE);
                        } else {
                            holder.incompleteContainer.setVisibility(View.VISIBLE);
                            String label = String.format(itemView.getResources().getString(R.string.rewarded_video_points), boost.getPointValue());
                            holder.incompleteLabel.setText(label);
                            holder.incompleteIcon.setVisibility(View.GONE);
                            holder.incompleteCoinIcon.setVisibility(View.GONE);
                            // Milestones 7 and 10 show fixed coin stack images; any other
                            // milestone shows the coin icon with the boost's point amount.
                            switch (boost.getMilestone().intValue()) {
                                case 7:
                                    holder.incompleteIcon.setVisibility(View.VISIBLE);
                                    holder.incompleteIcon.setImageResource(R.drawable.ic_coin_stack_m_5_flat);
                                    break;
                                case 10:
                                    holder.incompleteIcon.setVisibility(View.VISIBLE);
                                    holder.incompleteIcon.setImageResource(R.drawable.ic_coin_stack_m_9_flat);
                                    break;
                                default:
                                    holder.incompleteCoinIcon.setVisibility(View.VISIBLE);
                                    holder.incompleteCoinIcon.setAmount(boost.getPointValue());
                            }
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CounterClient.count(TrackingStrings.BONUS_POINTS.value(), boost.getType(), "" + boost.getPointValue(), TrackingStrings.CLICK.value());
                                    // Counts the click, then opens the boost's info dialog; the
                                    // view's context must be an Activity for this cast.
                                    DialogManager.showDialog((Activity) view.getContext(), PointBoostInfoDialogRedesign.getInstance(boost));
                                }
                            });
                        }
                        // Days that have a boost, redeemed or not, get the circle state with both
                        // reward flags set.
                        holder.circle.setProgressState(position + 1, true, isFutureDay, true);
                    }
                }

                @Override
                public int getItemCount() {
                    // The strip always shows ten days, so milestones above 10 are never looked up.
                    return 10;
                }
            };
            streaksRecyclerView.setAdapter(adapter);
        }

        public static class StreakItemHolder extends RecyclerView.ViewHolder {
            public View completeContainer;
            public View incompleteContainer;
            public BoostProgressView circle;
            public TextView incompleteLabel;
            public ImageView incompleteIcon;
            public BonusPointsCoinIcon incompleteCoinIcon;

            public StreakItemHolder(View itemView) {
                super(itemView);

                completeContainer = itemView.findViewById(R.id.streak_complete_container);
                incompleteContainer = itemView.findViewById(R.id.streak_incomplete_container);
                circle = (BoostProgressView) itemView.findViewById(R.id.boost_progress_view);
                incompleteLabel = (TextView) itemView.findViewById(R.id.incomplete_label);
                incompleteIcon = (ImageView) itemView.findViewById(R.id.incomplete_icon);
                incompleteCoinIcon = (BonusPointsCoinIcon) itemView.findViewById(R.id.incomplete_coin_icon);
            }
        }
    }

    static public class BonusPointsItemRedesignLoading extends RecyclerView.ViewHolder {
        public BonusPointsItemRedesignLoading(View view) {
            super(view);
        }
    }

    static public class BonusPointsItemRedesignSectionTitle extends RecyclerView.ViewHolder {
        private TextView sectionTitle;

        public BonusPointsItemRedesignSectionTitle(View view) {
            super(view);
            sectionTitle = (TextView) view.findViewById(R.id.text);
        }
    }

    /**
     * Base for both boost item holders. It finds the shared title, description and container views
     * and sets the title from the entry's label. Subclasses fill in the description and, for
     * available boosts, the click handling.
     */
    static public abstract class BonusPointsItemRedesign extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;
        RelativeLayout container;

        public BonusPointsItemRedesign(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        /**
         * Private, so the base constructor always calls this version and never a subclass's
         * findViews.
         */
        private void findViews(View itemView) {
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
        }

        public void initUi(BoostEntry boostEntry, int position) {
            // Inheriting class must set click listener and text for description
            title.setText(boostEntry.getLabelTranslation());
        }
    }

    static public class BonusPointsItemRedesignAvailable extends BonusPointsItemRedesign {

        private BonusPointsCoinIcon coinIcon;

        public BonusPointsItemRedesignAvailable(View itemView) {
            super(itemView);
            // Runs the subclass lookup, which repeats the base lookups through super.findViews and
            // then adds the coin icon.
            findViews(itemView);
        }

        private void findViews(View itemView) {
            super.findViews(itemView);
            coinIcon = (BonusPointsCoinIcon) itemView.findViewById(R.id.bonus_points_coin);
        }

        @Override
        public void initUi(BoostEntry boostEntry, int position) {
            super.initUi(boostEntry, position);
            int points = boostEntry.getBoost().getPointValue();
            // The description and the coin both show the representative boost's points; for a
            // group, only the first boost counts.
            description.setText(this.itemView.getResources().getQuantityString(R.plurals.plus_x_points,points, points));
            coinIcon.setAmount(points);
            // The click handler reads the entry back from the tag, so a click acts on whichever
            // entry was bound to this container most recently.
            container.setTag(boostEntry);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BoostEntry entry = (BoostEntry) view.getTag();
                    PointBoost boost = entry.getBoost();
                    CounterClient.count(TrackingStrings.BONUS_POINTS.value(), boost.getType(), ""+boost.getPointValue(), TrackingStrings.CLICK.value());
                    DialogManager.showDialog((Activity) view.getContext(), PointBoostInfoDialogRedesign.getInstance(boost));
                }
            });
        }
    }

    static public class BonusPointsItemCompleteRedesign extends BonusPointsItemRedesign {
        public BonusPointsItemCompleteRedesign(View itemView) {
            super(itemView);
        }

        @Override
        public void initUi(BoostEntry boostEntry, int position) {
            super.initUi(boostEntry, position);
            // Only entries that report isGroup are cast to PointBoostGroupEntry. Single entries
            // and one-element groups take the single-line path.
            if (boostEntry.isGroup()) {
                initStacked((PointBoostGroupEntry) boostEntry);
            } else {
                initSingleUI(boostEntry.getBoost());
            }
        }

        private void initSingleUI(PointBoost boost) {
            int points = boost.getPointValue();
            // redeemedOn is multiplied by 1000 because Date expects milliseconds; zero or a
            // negative value leaves the date text empty.
            final String dateStr = boost.getRedeemedOn() <= 0 ?
                    "" : formatDate(boost.getRedeemedOn() * 1000L);
            description.setText(StringUtils.fromHtmlCompat(this.itemView.getResources().getQuantityString(R.plurals.x_points_earned_y,
                    points, points, dateStr)));
        }

        /*
         * Initializes this holder to display a series of stacked bonus items.
         * Shows a maximum of GROUP_BOOST_MAX_DISPLAY rows; the remainder are lumped together in
         * the last row in the format (moreBoostsNum)boosts (moreBoostsPoints)points.
         */
        private void initStacked(PointBoostGroupEntry boostEntry) {
            int points;
            String dateStr = "";
            StringBuilder sb = new StringBuilder();
            // Each line shows one boost: its points and redemption date, or the earned text and
            // the date when it carries no points. For example, a group of 13 boosts shows 10
            // lines, then a bold line for the 3 that remain, with their points summed.
            for (int index = 0; index < boostEntry.getBoosts().length && index < GROUP_BOOST_MAX_DISPLAY; index++) {
                PointBoost boost = boostEntry.getBoosts()[index];
                points = boost.getPointValue();
                dateStr = boost.getRedeemedOn() <= 0 ?
                        "" : formatDate(boost.getRedeemedOn() * 1000L);
                if (points > 0) {
                    sb.append(this.itemView.getResources().getQuantityString(R.plurals.x_points_earned_y,
                            points, points, dateStr));
                } else {
                    sb.append(this.itemView.getResources().getString(R.string.earned) + " " + dateStr);
                }
                // Adds a break only between lines, never after the tenth line or after the last
                // boost.
                if (index < GROUP_BOOST_MAX_DISPLAY - 1 && index < boostEntry.getBoosts().length - 1) {
                    sb.append("<br/>");
                }
            }
            // Only groups longer than the display limit get the summary line.
            if (boostEntry.getBoosts().length > GROUP_BOOST_MAX_DISPLAY) {
                int moreBoostsNum = 0;
                int moreBoostsPoints = 0;
                for (int index = GROUP_BOOST_MAX_DISPLAY;
                     index < boostEntry.getBoosts().length; index++) {
                    moreBoostsPoints += boostEntry.getBoosts()[index].getPointValue();
                }
                moreBoostsNum = boostEntry.getBoosts().length - GROUP_BOOST_MAX_DISPLAY;
                sb.append("<br/>");
                sb.append("<font color='black'><b>");
                sb.append(this.itemView.getResources().getQuantityString(R.plurals.plus_x_more,
                        moreBoostsNum, moreBoostsNum));
                sb.append("</b> ");
                sb.append(this.itemView.getResources().getQuantityString(R.plurals.x_points,
                        moreBoostsPoints, moreBoostsPoints));
                sb.append("</font>");
            }
            // The built string is HTML, converted before display so the breaks and bold text
            // render.
            description.setText(StringUtils.fromHtmlCompat(sb.toString()));
        }

        /**
         * Formats the date with the device's date format, taken from the application context.
         */
        private String formatDate(long timestamp) {
            Date date = new Date(timestamp);
            return DateFormat.getDateFormat(ContextUtils.getApplicationContext()).format(date);
        }
    }

    /**
     * Section header holder whose text is fixed at construction from a string resource.
     */
    static public class BonusPointsItemRedesignHeader extends RecyclerView.ViewHolder {
        public BonusPointsItemRedesignHeader(View view, int textResId) {
            super(view);
            TextView headerTextView = (TextView) view.findViewById(R.id.text);
            headerTextView.setText(textResId);
        }
    }

    /**
     * Returns a dimension resource id, not a pixel size; getItemCount resolves it. Subclasses can
     * override it to change the placeholder card height and so the number of placeholder rows.
     */
    protected int getItemDpHeight(Resources resources) {
        return R.dimen.mb_bonus_points_card_height;
    }

    /**
     * Draws a horizontal line over the list, as wide as the RecyclerView minus its padding. The
     * line goes under each attached child from the second one on, in child order.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable dividerDrawable;

        public DividerItemDecoration(Context context) {
            dividerDrawable = ContextCompat.getDrawable(context, R.drawable.recyclerview_divider_line);
        }

        /**
         * The context is not used here; the given drawable replaces the default divider line.
         */
        public DividerItemDecoration(Context context, Drawable dividerDrawable) {
            this.dividerDrawable = dividerDrawable;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();

            // Skip the first visible child.
            for (int i = 1; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();

                // Each line starts below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerDrawable.getIntrinsicHeight();

                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(c);
            }
        }
    }
}
