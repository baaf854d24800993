/*
 * View holder for the bonus points card. It shows the points balance, an add-to-account button
 * that is enabled once the balance reaches the minimum disbursement, a view-account button, and a
 * horizontal list of point boosts. onBindViewHolder refreshes every part from static managers and
 * creates, once per holder, an event receiver that keeps the balance, boost list and
 * default-browser prompt in step with bus events. Boost lists load asynchronously and are applied
 * on the UI thread. Tapping a boost either shows an info dialog or starts activation, with a
 * loading mark tracked per boost uuid.
 */
package com.alrarel.browser.ntp.cards.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.constant.WalletTarget;
import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.activities.ForcedDefaultBrowserActivity;
import com.alrarel.browser.adapters.BonusPointsItemAdapter;
import com.alrarel.browser.adapters.EmptyAdapter;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.PointsTextView;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.PointBoostInfoDialog;
import com.alrarel.browser.dialogs.PointsInfoDialog;
import com.alrarel.browser.events.DefaultBrowserSetEvent;
import com.alrarel.browser.events.DisbursementEvent;
import com.alrarel.browser.events.PointsBoostsUpdatedEvent;
import com.alrarel.browser.events.PointsUpdatedEvent;
import com.alrarel.browser.helpers.DefaultBrowserHelper;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.managers.RewardsManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.Continuation;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.WalletWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BonusPointsCardViewHolder extends AlraRelPointsCardViewHolder implements BonusPointsItemAdapter.BonusPointsItemClickedListener {

    private static final String TAG = BonusPointsCardViewHolder.class.getSimpleName();

    /**
     * Shadows the inherited activity field; the constructor sets both fields to the same object.
     */
    private final AlraRelBrowserActivity activity;

    private final View infoDialogTapTargetActEnabled;
    private final View infoDialogTapTargetActDisabled;
    private final PointsTextView pointsCountText;
    private final TextView pointsCollectedText;
    private final Button addToAccountButton;
    private final LinearLayout viewAccountButton;
    private final ImageView infoButton;
    private final ImageView accountCircle;
    private final RecyclerView bonusPointsItemsRecyclerView;
    private final BonusPointsItemAdapter bonusPointsItemAdapter;

    private final NewTabPageRecyclerView recyclerView;

    private BonusPointsCardViewEventReceiver eventReceiver;

    @SuppressLint("ClickableViewAccessibility")
    public BonusPointsCardViewHolder(NewTabPageRecyclerView recyclerView, UiConfig uiConfig,
                                ContextMenuManager contextMenuManager, AlraRelBrowserActivity activity) {
        super(R.layout.alrarel_points_card_bonus_points, recyclerView, uiConfig, contextMenuManager, activity.getActivityTab(), activity);

        this.activity = activity;

        this.recyclerView = recyclerView;

        infoDialogTapTargetActEnabled = itemView.findViewById(R.id.info_dialog_tap_target_enabled);
        infoDialogTapTargetActDisabled = itemView.findViewById(R.id.info_dialog_tap_target_disabled);
        pointsCountText = (PointsTextView) itemView.findViewById(R.id.points_amount_text);
        // When the balance animation ends, the overview thumbnail is refreshed so it shows the
        // final number.
        pointsCountText.setOnAnimationEndContinuation(new Continuation<Void>() {
            @Override
            public void run(Void result) {
                updateTabCachedImageForOverview();
            }
        });
        pointsCollectedText = (TextView) itemView.findViewById(R.id.points_collected_text);
        addToAccountButton = (Button) itemView.findViewById(R.id.add_to_account_button);
        viewAccountButton = (LinearLayout) itemView.findViewById(R.id.alrarel_my_account_card_open_wallet);
        infoButton = (ImageView) itemView.findViewById(R.id.points_info_button);
        accountCircle = (ImageView) itemView.findViewById(R.id.account_circle);
        bonusPointsItemsRecyclerView = (RecyclerView) itemView.findViewById(R.id.bonus_points_items);

        this.bonusPointsItemAdapter = new BonusPointsItemAdapter(this);

        RecyclerView.LayoutManager bonusPointsItemsLayoutManager = new LinearLayoutManager(
                ContextUtils.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        bonusPointsItemsRecyclerView.setLayoutManager(bonusPointsItemsLayoutManager);

        bonusPointsItemsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        bonusPointsItemsRecyclerView.setAdapter(bonusPointsItemAdapter);

        // Called once for every holder constructed.
        PointBoostManager.syncPointBoostsPeriodically();
    }

    @Override
    public void onViewAttached(View view) {
        super.onViewAttached(view);

        // Boosts reload each time the card comes back on screen, in addition to on bind.
        updateBonusPointsItems();
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
    }

    @Override
    public boolean isDismissable() {
        // The card cannot be swiped away.
        return false;
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();

        // Only the forced state is applied on bind. The return to the normal layout happens when a
        // DefaultBrowserSetEvent reaches updateForcedDefaultBrowserCard.
        if (DefaultBrowserHelper.shouldForceDefaultBrowser()) {
            updateForcedDefaultBrowserCard();
        }

        // The larger top background is used while bonus points are on.
        int topBackgroundResId = PointBoostManager.isBonusPointsOn() ?
                R.drawable.points_card_background_large : R.drawable.points_card_background;

        itemView.findViewById(R.id.points_card_top).setBackgroundResource(topBackgroundResId);

        infoButton.setImageResource(R.drawable.points_info_button);
        accountCircle.setImageResource(R.drawable.ic_account_circle_mb_white_36dp);

        // No animation on bind; only PointsUpdatedEvent animates the balance.
        updatePointsState(false);
        setUpViewAccountButton();
        setUpAddToAccountButton();
        updateBonusPointsItems();

        // The receiver is created once per holder. It holds this holder weakly, so it does not keep the holder
        // alive and ignores events once the holder is gone.
        if (eventReceiver == null) {
            eventReceiver = new BonusPointsCardViewEventReceiver(this);
        }
    }

    /**
     * Switches between the default-browser prompt and the normal points area with its boost list,
     * following the helper's current answer.
     */
    private void updateForcedDefaultBrowserCard() {
        if (!DefaultBrowserHelper.shouldForceDefaultBrowser()) {
            itemView.findViewById(R.id.force_default_browser_card).setVisibility(View.GONE);
            itemView.findViewById(R.id.points_card_top).setVisibility(View.VISIBLE);
            bonusPointsItemsRecyclerView.setVisibility(View.VISIBLE);

            // Scrolls the outer new tab page list back to its top after the prompt is hidden.
            recyclerView.scrollToPosition(0);
        } else {
            // Each call in the forced state syncs rewards state and counts one prompt view.
            RewardsManager.syncRewardsState();
            CounterClient.count(TrackingStrings.FORCED_DEFAULT_BROWSER, TrackingStrings.HOMEPAGE, TrackingStrings.VIEW);

            itemView.findViewById(R.id.points_card_top).setVisibility(View.GONE);
            bonusPointsItemsRecyclerView.setVisibility(View.GONE);
            itemView.findViewById(R.id.force_default_browser_card).setVisibility(View.VISIBLE);

            // The click listener is set again on every call and replaces the previous one.
            itemView.findViewById(R.id.force_default_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CounterClient.count(TrackingStrings.FORCED_DEFAULT_BROWSER, TrackingStrings.HOMEPAGE, TrackingStrings.SET_AS_DEFAULT_CLICK);

                    Context context = itemView.getContext();
                    Intent defaultBrowserIntent = new Intent(context, ForcedDefaultBrowserActivity.class);
                    context.startActivity(defaultBrowserIntent);
                }
            });
        }
    }

    private void updateBonusPointsItems() {
        // Update point boost items
        PointBoostManager.getVisiblePointBoosts(new Continuation<List<PointBoost>>() {
            @Override
            public void run(final List<PointBoost> result) {
                // A result that arrives after the activity has started finishing is dropped.
                if (activity                 != null &&
                    !activity.isFinishing()) {

                    // Adapter changes are posted to the UI thread, because RecyclerView adapters
                    // must only be changed there.
                    ThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bonusPointsItemAdapter.setPointBoosts(result);
                            bonusPointsItemAdapter.notifyDataSetChanged();

                            // For example, an empty list hides the boost row, and a non-empty list
                            // shows it unless the default-browser prompt is active.
                            updateCardHeight(bonusPointsItemAdapter.getItemCount() > 0);
                        }
                    });
                }
            }
        });
    }

    private void updateCardHeight(boolean hasPointBoosts) {
        // The row stays hidden while the default-browser prompt is shown, even when boosts exist.
        if (hasPointBoosts && !DefaultBrowserHelper.shouldForceDefaultBrowser()) {
            bonusPointsItemsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            bonusPointsItemsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reached through BonusPointsCard's destruction observer when the suggestions UI is destroyed.
     */
    public void onDestroy() {
        // Drop the adapter, cached item views and the card background.
        bonusPointsItemsRecyclerView.setAdapter(new EmptyAdapter());
        bonusPointsItemsRecyclerView.getRecycledViewPool().clear();
        View pointsCardBackground = itemView.findViewById(R.id.points_card_top);
        if (pointsCardBackground != null) {
            pointsCardBackground.setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    public void updateLayoutParams() {
        super.updateLayoutParams();

        // Replaces the margins set by the superclass: the card sits flush at the top and sides,
        // with one card gap below it.
        RecyclerView.LayoutParams layoutParams = getParams();
        int cardGap = getRecyclerView().getResources().getDimensionPixelSize(R.dimen.alrarel_card_gap);
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = cardGap;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
    }

    private void setUpViewAccountButton() {
        viewAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccountButtonClick();
            }
        });
    }

    private void onAccountButtonClick() {
        // Opens the wallet at its recharge target and counts the tap, with the current balance as
        // a string.
        WalletWrapper.getInstance().startWallet(WalletTarget.RECHARGE);
        CounterClient.count(TrackingStrings.VIEW_ACCOUNT_PRESSED.value(), TrackingStrings.HOMEPAGE.value(), String.valueOf(PointsManager.getPoints()));
    }

    private void setUpAddToAccountButton() {
        this.addToAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisbursementEvent.requestDisbursement();
            }
        });
    }

    private void showInfoDialog() {
        // No dialog opens while the minimum disbursement is zero or negative.
        final int pointsPerDisbursement = PointsManager.getPointsPerMinimumDisbursement();

        if (pointsPerDisbursement > 0) {
            PointsInfoDialog pointsInfoDialog = new PointsInfoDialog();
            DialogManager.showDialog(activity, pointsInfoDialog);
        }
    }

    private void updatePointsState(boolean animate) {
        final int points = PointsManager.getPoints();
        this.pointsCountText.setPoints(points, animate);

        final int pointsPerDisbursement = PointsManager.getPointsPerMinimumDisbursement();
        // For example, with a minimum of 1000, a balance of 999 leaves the button disabled and
        // 1000 enables it. A minimum of 0 keeps it disabled.
        boolean buttonEnabled = pointsPerDisbursement > 0 && points >= pointsPerDisbursement;

        addToAccountButton.setEnabled(buttonEnabled);
        final Context context = itemView.getContext();

        // Enabled text is white, disabled text green.
        int textColorId = buttonEnabled ? R.color.white : R.color.mb_green;

        addToAccountButton.setTextColor(ContextCompat.getColor(context, textColorId));

        final Resources res = context.getResources();
        // The plural form is picked by the balance; the quantity text is used as is, with no
        // format arguments.
        CharSequence textStr = res.getQuantityText(R.plurals.points_collected, points);
        this.pointsCollectedText.setText(textStr);


        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        };

        // Only one of the two tap targets is clickable at a time, matching the button state, and
        // both open the same info dialog.
        if (buttonEnabled) {
            this.infoDialogTapTargetActEnabled.setOnClickListener(clickListener);
            this.infoDialogTapTargetActEnabled.setClickable(true);
            this.infoDialogTapTargetActDisabled.setOnClickListener(null);
            this.infoDialogTapTargetActDisabled.setClickable(false);
        } else {
            this.infoDialogTapTargetActEnabled.setOnClickListener(null);
            this.infoDialogTapTargetActEnabled.setClickable(false);
            this.infoDialogTapTargetActDisabled.setOnClickListener(clickListener);
            this.infoDialogTapTargetActDisabled.setClickable(true);
        }
    }

    /**
     * Refers to the holder weakly, so the bus registration does not keep the holder alive.
     */
    private static class BonusPointsCardViewEventReceiver {
        private final WeakReference<BonusPointsCardViewHolder> holderWeakReference;

        BonusPointsCardViewEventReceiver(BonusPointsCardViewHolder holder) {
            this.holderWeakReference = new WeakReference<>(holder);
            EventBus.getDefault().register(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPointsUpdated(PointsUpdatedEvent event) {
            Optional<BonusPointsCardViewHolder> holderOptional = getPointsViewHolder();
            if (holderOptional.isPresent()) {
                holderOptional.get().updatePointsState(true);
            }
        }

        /**
         * No thread mode is given, so this runs on the posting thread. updateBonusPointsItems
         * moves the adapter update to the UI thread itself.
         */
        @Subscribe
        public void onPointsBoostsUpdated(PointsBoostsUpdatedEvent event) {
            Optional<BonusPointsCardViewHolder> holderOptional = getPointsViewHolder();
            if (holderOptional.isPresent()) {
                holderOptional.get().updateBonusPointsItems();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDefaultBrowserSetEvent(DefaultBrowserSetEvent event) {
            Optional<BonusPointsCardViewHolder> holderOptional = getPointsViewHolder();
            if (holderOptional.isPresent()) {
                holderOptional.get().updateForcedDefaultBrowserCard();
            }
        }

        /**
         * Unregistration is lazy: it happens only when an event arrives after the holder has been
         * collected, and the event is then ignored.
         */
        private Optional<BonusPointsCardViewHolder> getPointsViewHolder() {
            final BonusPointsCardViewHolder holder = holderWeakReference.get();

            final Optional<BonusPointsCardViewHolder> holderOptional;
            if (holder == null) {
                EventBus.getDefault().unregister(this);
                holderOptional = Optional.empty();
            } else {
                holderOptional = Optional.of(holder);
            }

            return holderOptional;
        }

    }

    @Override
    public void onItemClicked(PointBoost pointBoost, int position) {
        // Non-redeemable boosts, and referral boosts once today's referral activation limit is
        // reached, only show an info dialog and count an inactive click.
        if (!pointBoost.isRedeemable()) {
            CounterClient.count(TrackingStrings.BONUS_POINTS.value(), pointBoost.getType(), "" + pointBoost.getPointValue(), TrackingStrings.INACTIVE_CLICK.value());
            DialogManager.showDialog(activity, PointBoostInfoDialog.getInstance(pointBoost));
        } else {
            if (pointBoost.isReferralBoost() && PointBoostManager.hasReachedReferralActivationLimitToday()) {
                CounterClient.count(TrackingStrings.BONUS_POINTS.value(), pointBoost.getType(), "" + pointBoost.getPointValue(), TrackingStrings.INACTIVE_CLICK.value());
                DialogManager.showDialog(activity, PointBoostInfoDialog.getInstance(pointBoost));
                return;
            }

            // A boost that is already loading is ignored, so repeated taps do not activate it
            // twice.
            if (!bonusPointsItemAdapter.isLoading(pointBoost.getUuid())) {
                CounterClient.count(TrackingStrings.BONUS_POINTS.value(), pointBoost.getType(), "" + pointBoost.getPointValue(), TrackingStrings.REDEEM_CLICK.value());

                // The item may be off screen, in which case the lookup returns null. The loading
                // id is recorded in the adapter either way.
                BonusPointsItemAdapter.BonusPointsItemViewHolder viewHolder = (BonusPointsItemAdapter.BonusPointsItemViewHolder) bonusPointsItemsRecyclerView
                        .findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    viewHolder.setIsLoading(activity, true);
                }

                bonusPointsItemAdapter.addToLoadingIds(pointBoost.getUuid());

                // The callback removes this boost's uuid from the adapter's loading ids.
                PointBoostManager.activateBoost(pointBoost, new Runnable() {
                    @Override
                    public void run() {
                        bonusPointsItemAdapter.removeFromLoadingIds(pointBoost.getUuid());
                    }
                });
            }
        }
    }

    @Override
    public void onStartReferralFlow() {
        // The click is counted before the referral flow is launched.
        CounterClient.count(TrackingStrings.BONUS_POINTS, TrackingStrings.REFERRAL_CTA, TrackingStrings.CLICK);
        ReferralManager.launchReferralFlow(activity);
    }
}
