/*
 * Shows top-up transaction history from the local TopupDatabase in a list with pull-to-refresh.
 * setupViews binds the views, loads the stored records and starts TopupManager's periodic refresh.
 * A TopupHistoryUpdatedEvent reloads the list from the database unless a manual refresh is
 * running. A swipe syncs points and top-ups on the network thread, then reloads on the UI thread;
 * the refreshing flag turns overlapping swipes into no-ops.
 */
package com.alrarel.browser.fragment.myaccount;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.R;
import com.alrarel.browser.adapters.TransactionHistoryAdapter;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.database.topup.TopupDatabase;
import com.alrarel.browser.events.TopupHistoryUpdatedEvent;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.managers.TopupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivityFragment extends MyAccountFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noTransactionHistoryView;
    private TransactionHistoryAdapter adapter;

    /**
     * True from a swipe until the network refresh has posted its reload, or until it finds the
     * fragment detached.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);

    @Override
    public int getTitleResource() {
        return R.string.ew_tab_title_activity;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.my_account_fragment_task_history;
    }

    @Override
    public TrackingStrings getCounterResource() {
        return TrackingStrings.ACTIVITY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so this pairing must be kept if
        // either moves.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void findViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_task_history_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_task_history_swipe_refresh);
        noTransactionHistoryView = rootView.findViewById(R.id.fragment_task_history_empty_view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopupStatusChanged(TopupHistoryUpdatedEvent event) {
        // During a manual refresh the event is ignored, because the refresh reloads the list
        // itself when it finishes.
        if (refreshing.get()) {
            return;
        }

        loadTransactionHistory();
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        findViews(rootView);
        setUpSwipeRefreshLayout();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no list; loadTransactionHistory supplies the records.
        adapter = new TransactionHistoryAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);
        loadTransactionHistory();

        TopupManager.periodicallyRefreshTopupRecords();
    }

    private void setUpSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void loadTransactionHistory() {
        swipeRefreshLayout.setRefreshing(true);
        // Database results are copied into a new list for the adapter. An empty result shows the
        // empty view, and the spinner is stopped once the list is set.
        TopupDatabase.getInstance().getTopups((list) -> {
            List records = new ArrayList<>();
            records.addAll(list);
            adapter.setTransactionList(records);
            showNoTransactionsLayout(list.size() == 0);
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    @Override
    public void onRefresh() {
        // Only the swipe that moves the flag from false to true starts a network refresh.
        if (refreshing.compareAndSet(false, true)) {
            ThreadManager.runOnNetworkThread(() -> refreshTransactionsFromNetwork());
        }
    }

    private void refreshTransactionsFromNetwork() {
        // Detached: only the flag is cleared, so a later swipe can still refresh.
        if (getContext() == null) {
            refreshing.set(false);
        } else {
            PointsManager.syncPoints();
            TopupManager.refreshTopupRecords(0L);
            // The reload and the view changes must run on the UI thread. The flag is cleared
            // there, after the reload has been started.
            ThreadManager.runOnUiThread(() -> {
                loadTransactionHistory();
                refreshing.set(false);
                swipeRefreshLayout.setRefreshing(false);
            });
        }
    }

    private void showNoTransactionsLayout(boolean show) {
        noTransactionHistoryView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
