/*
 * Feeds a RecyclerView of bonus-point rows built from PointBoost items, all using one row layout.
 * setPointBoosts splits incoming boosts into redeemable referral boosts and other boosts, sorts
 * the other boosts, and updateViewModels flattens both into view models: an optional referral
 * call-to-action row, one stacked referral row, then the sorted boosts. onBindViewHolder resets
 * each recycled holder, picks the row kind from the view model's item ID or boost class, and calls
 * the matching holder setup method plus a click listener. Until boosts arrive, five placeholder
 * rows fill the list. Callers keep loadingIds through the add/remove methods, and a bound row
 * whose boost UUID is listed shows an animated spinner instead of its content.
 */
package com.alrarel.browser.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.BonusPointsIcon;
import com.alrarel.browser.customviews.ProgressRingView;
import com.alrarel.browser.helpers.UIHelper;
import com.alrarel.browser.managers.BrandBoostManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.LocaleHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.chromium.base.ContextUtils;

public class BonusPointsItemAdapter extends RecyclerView.Adapter<BonusPointsItemAdapter.BonusPointsItemViewHolder> {
    private static final String TAG = BonusPointsItemAdapter.class.getSimpleName();
    /**
     * Negative sentinel item IDs for the two referral rows; onBindViewHolder compares a view
     * model's ID against them to choose how to draw the row, while other rows take their ID from
     * the boost UUID's hash.
     */
    private static final long REFERRAL_BOOST_ID = -3L;
    private static final long REFERRAL_CTA_ID = -2L;
    private static final int LOADING_STATE_ITEM_COUNT = 5;

    private List<PointBoostViewModel> viewModels;
    private List<PointBoost> referralPointBoosts;
    private List<PointBoost> genericPointBoosts;
    private BonusPointsItemClickedListener listener;
    private final List<String> loadingIds;

    private static final String BRAND_VIDEO = "brand_video";

    private static final String ONE_TIME_DEFAULT_NAME = "one_time_default_browser";

    /**
     * Orders redeemable boosts first, then higher priority first, then lower point value first.
     * Example: A priority 3 and B priority 1, neither redeemable, gives 1 - 3 = -2, so A sorts
     * ahead; with equal priority, A worth 50 and B worth 100 gives 50 - 100 = -50, so A again
     * sorts ahead.
     */
    private static Comparator<PointBoost> priorityPointBoostComparator = new Comparator<PointBoost>() {
        @Override
        public int compare(PointBoost o1, PointBoost o2) {
            int ordinal = 0;

            // Redeemability comes first:
            // a redeemable boost goes ahead of one that is not
            if (o2.isRedeemable()) {
                // When both are redeemable, or neither is, neither early return fires and the
                // order falls through to priority.
                if (!o1.isRedeemable())
                    return 1;
            } else if (o1.isRedeemable())
                return -1;

            // Use priority
            ordinal = o2.getPriority() - o1.getPriority();

            // IF by priority its equal, return boost with lowest points first
            if (ordinal == 0) {
                ordinal = o1.getPointValue() - o2.getPointValue();
            }

            return ordinal;
        }
    };

    public interface BonusPointsItemClickedListener {
        void onItemClicked(PointBoost pointBoost, int position);
        void onStartReferralFlow();
    }

    /**
     * Pairs a row's boost with its stable item ID and the number of boosts folded into that row;
     * the referral call-to-action row has a null boost.
     */
    private static class PointBoostViewModel {
        private PointBoost boost;
        private long itemID;
        private int stackSize = 0;

        public PointBoostViewModel(PointBoost boost) {
            this.boost = boost;
            // The int hash of the UUID string widens to the long ID that getItemId returns.
            this.itemID = boost.getUuid().hashCode();
            this.stackSize = 0;
        }

        /**
         * Used for the referral rows, which carry a sentinel ID; stackSize is how many referral
         * boosts the single row stands for.
         */
        public PointBoostViewModel(PointBoost boost, long id, int stackSize) {
            this.boost = boost;
            this.itemID = id;
            this.stackSize = stackSize;
        }

        public PointBoost getBoost() {
            return this.boost;
        }

        public long getItemID() {
            return itemID;
        }

        public int getStackSize() {
            return stackSize;
        }
    }

    /**
     * Recycled across every row kind, so each setup method sets the visibility and state of the
     * views it relies on rather than assuming a fresh layout.
     */
    public static class BonusPointsItemViewHolder extends RecyclerView.ViewHolder {

        private BonusPointsIcon icon;
        private ProgressRingView iconProgressBar;
        private TextView amount;
        private TextView desc;
        private View textContainer;
        private View placeholderTextContainer;
        private TextView upTo;
        private ImageView loadingImage;
        private TextView countBadge;
        private View countBadgeHolder;
        private boolean isLoading = false;
        public View container;

        public BonusPointsItemViewHolder(View view) {
            super(view);
            icon = (BonusPointsIcon) view.findViewById(R.id.bonus_points_icon);
            iconProgressBar = (ProgressRingView) view.findViewById(R.id.bonus_points_progress_bar);
            amount = (TextView) view.findViewById(R.id.bonus_points_amount);
            desc = (TextView) view.findViewById(R.id.bonus_points_desc);
            loadingImage = (ImageView) view.findViewById(R.id.alrarel_loading);
            countBadgeHolder = view.findViewById(R.id.bonus_point_item_stack_holder);
            countBadge = (TextView) view.findViewById(R.id.bonus_point_item_stack_count);
            container = view.findViewById(R.id.bonus_points_item_container);
            textContainer = view.findViewById(R.id.bonus_points_item_text_container);
            placeholderTextContainer = view.findViewById(R.id.bonus_points_item_placeholder_container);
            Drawable loadingDrawable = AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), R.drawable.ic_alrarel_loading);
            loadingImage.setImageDrawable(loadingDrawable);
            upTo = (TextView) view.findViewById(R.id.bonus_points_up_to_text);
        }


        /**
         * Fills the row for a regular boost. The description starts as the label translation and
         * is replaced for two boost types: the default-browser boost gets a fixed string and the
         * brand video boost gets the brand name.
         */
        public void updateForItem(PointBoost pointBoost) {
            Context context = ContextUtils.getApplicationContext();
            textContainer.setVisibility(View.VISIBLE);
            placeholderTextContainer.setVisibility(View.GONE);
            amount.setText(String.format(LocaleHelper.getDefaultLocale(),
                    context.getString(R.string.bonus_points_amount_format),
                    pointBoost.getPointValue()));
            desc.setText(pointBoost.getLabelTranslation());

            if (ONE_TIME_DEFAULT_NAME.equals(pointBoost.getType())) {
                desc.setText(R.string.set_as_default_browser);
            }

            if (BRAND_VIDEO.equals(pointBoost.getType())) {
                desc.setText(BrandBoostManager.getInstance().getBrand());
            }

            int textColor = ContextCompat.getColor(context, R.color.bonus_item_text);
            amount.setTextColor(textColor);
            desc.setTextColor(textColor);

            // A boost that is not redeemable yet is drawn disabled; the count badge is hidden
            // because only the referral row stacks.
            setEnabled(pointBoost.isRedeemable());
            countBadgeHolder.setVisibility(View.GONE);

            setProgressBar(pointBoost);
            icon.updateForBoost(pointBoost);
        }


        /**
         * Enabled state here follows the daily referral activation limit rather than the boost's
         * own redeemability. The count badge shows only for a stack of more than one, for example
         * three boosts show "3" while a single boost hides the badge.
         */
        public void setReferralRewardView(PointBoost referralBoost, int totalReferralBoosts) {
            Context context = ContextUtils.getApplicationContext();
            textContainer.setVisibility(View.VISIBLE);
            placeholderTextContainer.setVisibility(View.GONE);
            amount.setText(String.format(LocaleHelper.getDefaultLocale(),
                    context.getString(R.string.bonus_points_amount_format),
                    referralBoost.getPointValue()));
            desc.setText(R.string.friend_invited);

            int textColor = ContextCompat.getColor(context, R.color.bonus_item_text);
            amount.setTextColor(textColor);
            desc.setTextColor(textColor);

            setEnabled(!PointBoostManager.hasReachedReferralActivationLimitToday());

            setProgressBar(referralBoost);
            icon.updateForBoost(referralBoost);

            if (totalReferralBoosts > 1) {
                countBadgeHolder.setVisibility(View.VISIBLE);
                countBadge.setText(String.valueOf(totalReferralBoosts));
            } else {
                countBadgeHolder.setVisibility(View.GONE);
            }
            icon.updateForBoost(referralBoost);
            // The icon's redeemable look is also driven by the daily limit, after updateForBoost
            // has set it from the boost.
            icon.setRedeemable(!PointBoostManager.hasReachedReferralActivationLimitToday());
            setProgressBar(referralBoost);
        }


        /**
         * Called before every bind, because a holder last used for the call-to-action row may
         * carry its changed margin, visible "up to" text, enlarged icon and hidden progress ring.
         */
        public void resetUX() {
            //Reset any views that might change when invite a friend setReferralCtaView is called
            Resources resources = upTo.getResources();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) desc.getLayoutParams();
            layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.bonus_point_desc_top_margin);
            desc.setLayoutParams(layoutParams);
            upTo.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParamsIcon = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            // The icon goes back to the inner size so it sits inside the progress ring.
            layoutParamsIcon.height = icon.getResources().getDimensionPixelSize(R.dimen.bonus_points_icon_progress_inner_size);
            layoutParamsIcon.width = icon.getResources().getDimensionPixelSize(R.dimen.bonus_points_icon_progress_inner_size);
            icon.setLayoutParams(layoutParamsIcon);
            iconProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Two looks depending on whether referrals are tiered: tiered rows get zero top margin,
         * the "up to" text and the pink referral icon; untiered rows keep the standard margin,
         * hide "up to", use the invite icon and switch the text colour. The amount comes from
         * ReferralManager, not from a boost.
         */
        public void setReferralCtaView() {
            Boolean tiered = ReferralManager.areReferralsTiered();
            Context context = ContextUtils.getApplicationContext();
            textContainer.setVisibility(View.VISIBLE);
            placeholderTextContainer.setVisibility(View.GONE);
            amount.setText(String.format(LocaleHelper.getDefaultLocale(),
                    context.getString(R.string.bonus_points_amount_format),
                    ReferralManager.getReferralValue()));
            desc.setText(R.string.basement_invite_a_friend);

            if (!tiered) {
                int textColor = ContextCompat.getColor(context, R.color.mb_text);
                amount.setTextColor(textColor);
                desc.setTextColor(textColor);
            }
            setEnabled(true);
            countBadgeHolder.setVisibility(View.GONE);
            // The CTA has no progress. The ring is hidden for this row, and resetUX shows it
            // again for other rows.
            iconProgressBar.setVisibility(View.GONE);

            Resources resources = itemView.getResources();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) desc.getLayoutParams();
            layoutParams.topMargin = tiered ? 0 :resources.getDimensionPixelOffset(R.dimen.bonus_point_desc_top_margin);
            desc.setLayoutParams(layoutParams);

            upTo.setVisibility(!tiered ? View.GONE : View.VISIBLE);

            int drawable = tiered ? R.drawable.ic_rewards_referrals_pink : R.drawable.ic_inviteafriend_raw_reward;
            icon.updateForDrawable(drawable);

            // With the ring hidden the icon is widened to full size to fill the space.
            RelativeLayout.LayoutParams layoutParamsIcon = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            layoutParamsIcon.height = icon.getResources().getDimensionPixelSize(R.dimen.bonus_points_icon_full_size);
            layoutParamsIcon.width = icon.getResources().getDimensionPixelSize(R.dimen.bonus_points_icon_full_size);
            icon.setLayoutParams(layoutParamsIcon);
        }

        /**
         * The text container is made invisible rather than gone, so it keeps its space while the
         * placeholder block shows; the icon becomes a gray circle inside an empty ring.
         */
        public void setPlaceholderState() {
            countBadgeHolder.setVisibility(View.GONE);
            textContainer.setVisibility(View.INVISIBLE);
            placeholderTextContainer.setVisibility(View.VISIBLE);
            setEnabled(false);
            icon.updateForDrawable(R.drawable.circle_mb_gray_light);
            iconProgressBar.setVisibility(View.VISIBLE);
            iconProgressBar.setProgress(0);
        }

        public void setEnabled(boolean enabled) {
            amount.setEnabled(enabled);
            desc.setEnabled(enabled);
            iconProgressBar.setEnabled(enabled);
            icon.setEnabled(enabled);
        }

        /**
         * Ring and its faded background both take the boost tier's icon colour. A redeemable boost
         * shows a full ring; otherwise the progress percentage is scaled to 0..1, so 40 becomes
         * 0.4.
         */
        private void setProgressBar(PointBoost pointBoost) {
            int iconColor = UIHelper.getColor(pointBoost.getBonusTier().getIconColor());
            iconProgressBar.setProgressColor(iconColor);
            iconProgressBar.setBackgroundProgressColor(iconColor, 76); // 30% alpha gives a light version of the color, for background
            float progress = pointBoost.isRedeemable() ? 1 : (float)pointBoost.getProgress() / 100;
            iconProgressBar.setProgress(progress);
        }


        // This code creates a loading feedback animation
        public void setIsLoading(Context context, boolean isLoading) {
            // Acts only on a change of state, so binding a row that is already loading does not
            // restart the animation.
            if (isLoading != this.isLoading) {
                this.isLoading = isLoading;
                if (isLoading) {
                    loadingImage.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);

                    // We are combining two animations here,
                    // a rotation on the image and a pulsing alpha
                    AnimationSet loadingAnimationSet = new AnimationSet(false);
                    Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.infinite_rotation);
                    Animation alphaPulse = AnimationUtils.loadAnimation(context, R.anim.alpha_pulse);

                    loadingAnimationSet.addAnimation(rotateAnimation);
                    loadingAnimationSet.addAnimation(alphaPulse);

                    loadingImage.startAnimation(loadingAnimationSet);
                } else {
                    // Stop all animations
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Stable IDs make the RecyclerView rely on getItemId, which comes from the view models; the
     * list starts with placeholder rows until boosts are set.
     */
    public BonusPointsItemAdapter(BonusPointsItemClickedListener listener) {
        this.listener = listener;
        loadingIds = new ArrayList<>();
        setHasStableIds(true);
        viewModels = new ArrayList<>();
        setLoadingState();
    }

    /**
     * Appends to whatever is already in viewModels; each placeholder has a random UUID, so each
     * gets its own item ID.
     */
    public void setLoadingState() {
        for (int i = 0; i < LOADING_STATE_ITEM_COUNT; i++) {
            viewModels.add(new PointBoostViewModel(new PlaceholderPointBoost()));
        }
        notifyDataSetChanged();
    }

    /**
     * The two boost lists are null until setPointBoosts first runs, hence the checks; the lists
     * are emptied, not dropped, so updateViewModels can still iterate them afterwards.
     */
    public void clear() {
        if (referralPointBoosts != null) {
            referralPointBoosts.clear();
        }

        if (genericPointBoosts != null) {
            genericPointBoosts.clear();
        }

        if (viewModels != null) {
            viewModels.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return viewModels.get(position).getItemID();
    }

    /**
     * Replaces both boost lists on every call and rebuilds viewModels, which drops any
     * placeholders; the RecyclerView is not notified here, so the new rows appear on the next
     * notify.
     */
    public void setPointBoosts(List<PointBoost> bonusPointsItems) {
        this.referralPointBoosts = new ArrayList<>();
        this.genericPointBoosts = new ArrayList<>();

        // Different point boosts get separated until we display them
        for (PointBoost boost : bonusPointsItems) {
            // Only redeemable referral boosts are kept; they are shown stacked as a single item.
            // The referral CTA is not a PointBoost, it only exists as a view model in the list.
            if (boost.isReferralBoost()) {
                if (boost.isRedeemable()) {
                    this.referralPointBoosts.add(boost);
                }
            } else if (boost.isBeaconBrandBoost()) {
                // Only keep brand boosts when all brand data is available
                if (BrandBoostManager.hasAllBrandData()) {
                    genericPointBoosts.add(boost);
                }
            } else {
                genericPointBoosts.add(boost);
            }
        }

        // We sort boosts by priority here
        Collections.sort(genericPointBoosts, priorityPointBoostComparator);
        // Must run after the sort, because view models keep the order of genericPointBoosts.
        updateViewModels();
    }

    /**
     * Needs both boost lists to exist, so setPointBoosts must have run first. Example: referrals
     * enabled, two referral boosts and three other boosts give five rows: the call-to-action, one
     * referral row with stackSize 2, then the three sorted boosts.
     */
    private void updateViewModels() {
        viewModels.clear();

        // Referral CTA view model at the top if referrals are enabled
        if (ReferralManager.areReferralsEnabled()) {
            // Null boost: this row is recognised only by its ID, never by its boost.
            viewModels.add(new PointBoostViewModel(null, REFERRAL_CTA_ID, 0));
        }

        // The referral boost view model
        if (this.referralPointBoosts.size() > 0) {
            viewModels.add(new PointBoostViewModel(this.referralPointBoosts.get(0), REFERRAL_BOOST_ID,
                    this.referralPointBoosts.size()));
        }

        // Sorted Boost view models next
        for (PointBoost boost : this.genericPointBoosts) {
            viewModels.add(new PointBoostViewModel(boost));
        }
    }

    @Override
    public BonusPointsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bonus_points_item, parent, false);
        return new BonusPointsItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BonusPointsItemViewHolder holder, int position) {
        // A recycled holder may still be spinning for another boost, so the loading state is
        // cleared before drawing.
        holder.setIsLoading(ContextUtils.getApplicationContext(), false);

        final PointBoostViewModel viewModel = viewModels.get(position);
        holder.resetUX();

        // The ID checks come before the placeholder check because the call-to-action view model
        // has a null boost, so calling getClass on it would throw.
        if (viewModel.getItemID() == REFERRAL_CTA_ID) {
            // This next will set the UX and touch events for the referral CTA item
            holder.setReferralCtaView();
            setTouchListenerForReferralFlow(holder);
        } else if (viewModel.getItemID() == REFERRAL_BOOST_ID) {
            // This next will set the UX and touch events for the referral BOOST item
            holder.setReferralRewardView(viewModel.boost, viewModel.getStackSize());
            setTouchListenerForReferralBoost(holder);
        } else if (PlaceholderPointBoost.class.isAssignableFrom(viewModel.boost.getClass())) {
            // Filler state
            holder.setPlaceholderState();
            holder.itemView.setOnClickListener(null);
        } else {
            // This next will set the UX and touch events for the generic boosts
            holder.updateForItem(viewModel.boost);
            setTouchListenerForBoost(holder, viewModel.boost);

            // Checked after updateForItem so the spinner replaces a fully drawn row; a boost added
            // to loadingIds shows the spinner only once its row is bound again.
            if (this.loadingIds.contains(viewModel.boost.getUuid())) {
                holder.setIsLoading(ContextUtils.getApplicationContext(), true);
            }
        }
    }

    private void setTouchListenerForReferralFlow(final BonusPointsItemViewHolder holder) {
        // A view is counted every time this row is bound, not once per screen visit.
        CounterClient.count(TrackingStrings.BONUS_POINTS, TrackingStrings.REFERRAL_CTA, TrackingStrings.VIEW);

        // Since we will show a referral CTA we make the view open the referral flow
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStartReferralFlow();
            }
        });
    }

    /**
     * Counts a view for the first stacked referral boost, if any, each time the row is bound.
     */
    private void setTouchListenerForReferralBoost(final BonusPointsItemViewHolder holder) {
        if (referralPointBoosts != null && !referralPointBoosts.isEmpty()) {
            PointBoost boost = referralPointBoosts.get(0);
            CounterClient.count(TrackingStrings.BONUS_POINTS.value(), boost.getType(), "" + boost.getPointValue(), TrackingStrings.VIEW.value());
        }

        // A click redeems the first of the stacked referral boosts
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click hands the first stacked boost to the listener with the row's current
                // adapter position, then rebuilds the rows, so a stack of 3 becomes 2 and a stack
                // of 1 removes the referral row.
                if (referralPointBoosts.size() > 0) {
                    // We should remove the first value of the referral list
                    PointBoost referralBoost = referralPointBoosts.remove(0);

                    // Notify point boost clicked
                    listener.onItemClicked(referralBoost, holder.getAdapterPosition());

                    updateViewModels();
                    notifyDataSetChanged();
                } else {
                    // Nothing left to redeem, just refresh the display
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The listener receives the boost captured at bind time and the position read at click time,
     * so it stays correct after rows shift.
     */
    private void setTouchListenerForBoost(final BonusPointsItemViewHolder holder, final PointBoost pointBoost) {
        CounterClient.count(TrackingStrings.BONUS_POINTS.value(), pointBoost.getType(), "" + pointBoost.getPointValue(), TrackingStrings.VIEW.value());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(pointBoost, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return viewModels.size();
    }

    /**
     * Recognised in onBindViewHolder by its class; the random UUID keeps placeholder IDs distinct,
     * and every other field is zero, null or false.
     */
    private class PlaceholderPointBoost extends PointBoost {
        public PlaceholderPointBoost() {
            super(UUID.randomUUID().toString(),
                    0,
                    0,
                    null,
                    null,
                    null,
                    null,
                    0,
                    false,
                    0);
        }
    }

    /**
     * Duplicates are allowed and removeFromLoadingIds removes one occurrence at a time, so a UUID
     * added twice must be removed twice. None of these methods notify the RecyclerView.
     */
    public void addToLoadingIds(String boostUuid) {
        this.loadingIds.add(boostUuid);
    }

    public boolean isLoading(String uuid) {
        return this.loadingIds.contains(uuid);
    }

    public void removeFromLoadingIds(String boostUuid) {
        this.loadingIds.remove(boostUuid);
    }
}
