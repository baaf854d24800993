/*
 * Lists the point boosts a user can still earn and the ones already redeemed. setupViews builds
 * the adapter and calls loadPointBoosts, which asks PointBoostManager for periodic syncs. When a
 * sync call returns false, the matching EventBus handler is invoked directly with a success event.
 * The two handlers read boosts from PointBoostManager, filter them, pass them to the adapter on
 * the UI thread, and switch between the loading, list and error states. The swipe and the reload
 * button force blocking syncs on the network thread instead. The fragment is registered on
 * EventBus from onAttach to onDetach.
 */
package com.alrarel.browser.fragment.myaccount;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.alrarel.browser.R;
import com.alrarel.browser.adapters.BonusPointsItemsAdapterRedesign;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.PointsBoostsAvailableUpdatedEvent;
import com.alrarel.browser.events.PointsBoostsRedeemedUpdatedEvent;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.models.point_boost.PointBoost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EarnMoreFragment extends MyAccountFragment {
    private RecyclerView boostsRecycler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    private Button reloadButton;

    private BonusPointsItemsAdapterRedesign boostsAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getTitleResource() {
        return R.string.earn_more;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.my_account_fragment_task_earn_more;
    }

    @Override
    public TrackingStrings getCounterResource() {
        return TrackingStrings.EARN_MORE;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        findViews(rootView);
        setupBoostsViews();
        setupSwipeRefresh();
        setupReloadButton();

        loadPointBoosts(true);
    }

    private void findViews(View rootView) {
        boostsRecycler = (RecyclerView) rootView.findViewById(R.id.my_account_fragment_task_earn_more_boosts);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.my_account_fragment_task_earn_more_swipe_refresh);
        emptyView = rootView.findViewById(R.id.my_account_fragment_task_earn_more_empty_view);
        reloadButton = (Button) rootView.findViewById(R.id.cta_button);
    }

    private void setupReloadButton() {
        reloadButton.setOnClickListener((view) -> {
            reloadBoostsBlocking();
        });
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            reloadBoostsBlocking();
        });
    }

    private void reloadBoostsBlocking() {
        // The swipe indicator is stopped at once; the adapter's own loading state shows progress
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        showLoadingState();
        // This method updates no views afterwards; the list changes only when the update events
        // reach the handlers below.
        ThreadManager.runOnNetworkThread(() -> {
            PointBoostManager.syncPointBoostsBlocking();
            PointBoostManager.syncRedeemedPointBoostsBlocking(0);
        });
    }

    private void setupBoostsViews() {
        // Starts with both sections empty until the first handler call fills them.
        boostsAdapter = new BonusPointsItemsAdapterRedesign(Collections.emptyList(), Collections.emptyList(), false);
        boostsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        boostsRecycler.setAdapter(boostsAdapter);
        boostsRecycler.addItemDecoration(new BonusPointsItemsAdapterRedesign.DividerItemDecoration(getContext()));
    }

    /**
     * The list stays visible in loading mode rather than being hidden; showVisibleState clears
     * that mode.
     */
    private void showLoadingState() {
        boostsRecycler.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        boostsAdapter.setLoading(true);
    }

    private void showErrorState() {
        boostsRecycler.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showVisibleState() {
        boostsAdapter.setLoading(false);
        boostsRecycler.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Shows the loading state first, so a direct handler call below can replace it right away.
     */
    private void loadPointBoosts(boolean fetchIfNeeded) {
        showLoadingState();
        // When the sync call returns false, the handler is run directly with a success event, so
        // data from PointBoostManager is shown without waiting for an event.
        if (!PointBoostManager.syncPointBoostsPeriodically(fetchIfNeeded)) {
            onPointsBoostsAvailableUpdated(new PointsBoostsAvailableUpdatedEvent(true));
        }
        if (!PointBoostManager.syncRedeemedPointBoostsPeriodically(fetchIfNeeded)) {
            onPointsBoostsRedeemedUpdated(new PointsBoostsRedeemedUpdatedEvent(true));
        }
    }

    /**
     * Collapses each run of consecutive referral boosts into one group entry and keeps other
     * boosts as single entries. Filtered boosts are skipped before the check, so they do not split
     * a run. For example, [R1, R2, A, R3] gives [group(R1,R2), A, group(R3)], and [R1, filtered,
     * R2] gives one group.
     */
    private List<BonusPointsItemsAdapterRedesign.BoostEntry> groupReferralBoosts(Iterable<PointBoost> boosts) {
        List<BonusPointsItemsAdapterRedesign.BoostEntry> boostEntries = new ArrayList<>();

        List<PointBoost> referralBoost = null;
        boolean foundReferralBoost = false;
        for (PointBoost boost : boosts) {
            if (shouldFilterBoost(boost)) {
                continue;
            }

            if (boost.isReferralBoost()) {
                if (referralBoost == null) {
                    referralBoost = new ArrayList<>();
                }
                referralBoost.add(boost);
                foundReferralBoost = true;
            } else {
                // A non-referral boost closes any open referral run, which is emitted before the
                // boost itself to keep list order.
                if (foundReferralBoost) {
                    // Add the group
                    PointBoost[] pointBoosts = new PointBoost[referralBoost.size()];
                    boostEntries.add(new BonusPointsItemsAdapterRedesign.PointBoostGroupEntry(referralBoost.toArray(pointBoosts)));

                    // Reset group to null
                    referralBoost = null;
                    foundReferralBoost = false;
                }
                boostEntries.add(new BonusPointsItemsAdapterRedesign.PointBoostEntry(boost));
            }
        }

        // A run that reaches the end of the input is emitted here.
        if (foundReferralBoost) {
            PointBoost[] pointBoosts = new PointBoost[referralBoost.size()];
            boostEntries.add(new BonusPointsItemsAdapterRedesign.PointBoostGroupEntry(referralBoost.toArray(pointBoosts)));
        }

        return boostEntries;
    }

    private boolean shouldFilterBoost(PointBoost boost) {
        // Because && binds tighter than ||, the redeemed check applies only to
        // "welcome_back_redesign", which is hidden until redeemed. Every other listed type is
        // always hidden.
        return "welcome".equals(boost.getType()) ||
                "welcome_new_user_redesign".equals(boost.getType()) ||
                "welcome_redesign".equals(boost.getType()) ||
                "shortcuts_discovered".equals(boost.getType()) ||
                "content_discovery".equals(boost.getType()) ||
                "browsing_day_streak".equals(boost.getType()) ||
                "welcome_back_redesign".equals(boost.getType()) && !boost.isRedeemed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPointsBoostsAvailableUpdated(PointsBoostsAvailableUpdatedEvent event) {
        if (event.isSuccess()) {
            // The callback's thread is not fixed here, so the adapter work is posted to the UI
            // thread.
            PointBoostManager.getVisiblePointBoosts((boosts) -> {
                ThreadManager.runOnUiThread(() -> {
                    List<BonusPointsItemsAdapterRedesign.BoostEntry> boostEntries = new ArrayList<>();
                    for (PointBoost boost : boosts) {
                        if (shouldFilterBoost(boost)) {
                            continue;
                        }
                        boostEntries.add(new BonusPointsItemsAdapterRedesign.PointBoostEntry(boost));
                    }

                    // Available boosts appear only when this experiment variant is above zero;
                    // otherwise the section is emptied even though the list was built.
                    if (ExperimentManager.getExperimentVariant("browser_redesign_available_bonus_section") > 0) {
                        boostsAdapter.setAvailableBoosts(boostEntries);
                    } else {
                        boostsAdapter.setAvailableBoosts(Collections.emptyList());
                    }

                    // Streak data in the adapter is refreshed only under this second experiment.
                    if (ExperimentManager.getExperimentVariant("browser_streaks_redesign") > 0) {
                        boostsAdapter.updateStreakBoostsMap();
                    }
                    showVisibleState();
                });
            });
        } else {
            // Any failure swaps the whole list for the empty view, even if the other section
            // loaded.
            showErrorState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPointsBoostsRedeemedUpdated(PointsBoostsRedeemedUpdatedEvent event) {
        if (event.isSuccess()) {
            PointBoostManager.getRedeemedPointBoosts((boosts) -> {
                ThreadManager.runOnUiThread(() -> {
                    // Only the redeemed section groups referral boosts; the available section adds
                    // each boost as its own entry.
                    List<BonusPointsItemsAdapterRedesign.BoostEntry> boostEntries = groupReferralBoosts(boosts);

                    boostsAdapter.setCompletedBoosts(boostEntries);
                    showVisibleState();
                });
            });
        } else {
            // A failure on the redeemed sync hides the available section too, because both share
            // one list.
            showErrorState();
        }
    }
}
