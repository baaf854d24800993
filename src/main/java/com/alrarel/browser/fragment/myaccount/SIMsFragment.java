/*
 * Shows the user's phone numbers in a sectioned list, with enabled and disabled numbers under
 * separate headers, and opens the wallet SDK's add and edit screens. Numbers are fetched
 * asynchronously from the SDK and turned into adapter sections, and the fragment itself binds each
 * header and row as the adapter's ViewBinder. The list is rebuilt on first setup, on each
 * phone-details bus event received between onCreate and onDestroy, and after a pull-to-refresh has
 * run a blocking network update on a background thread. An atomic flag keeps a second background
 * refresh from starting while one is pending.
 */
package com.alrarel.browser.fragment.myaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.activity.account.EWalletAddNumberActivity;
import com.ralvonix.ewallet.sdk.activity.account.EWalletEditNumberActivity;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.utility.Continuation;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.SectionedRecyclerAdapter;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.SimpleDividerItemDecoration;
import com.alrarel.browser.managers.ThreadManager;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.ContextUtils;

public class SIMsFragment extends MyAccountFragment implements SwipeRefreshLayout.OnRefreshListener, SectionedRecyclerAdapter.ViewBinder<PhoneNumber> {

    private static final String TAG = SIMsFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton addNumberButton;
    private PhoneComparator phoneComparator = new PhoneComparator();
    /**
     * True from the moment a background refresh is claimed until its follow-up has run.
     * compareAndSet on this flag decides whether a swipe starts a new thread.
     */
    private AtomicBoolean refreshingPhoneNumbers = new AtomicBoolean(false);

    @Override
    public int getTitleResource() {
        return R.string.ew_tab_title_sims;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.my_account_fragment_task_manage_numbers;
    }

    @Override
    public TrackingStrings getCounterResource() {
        return TrackingStrings.SIMS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits phone-details events to the
        // fragment's lifetime.
        BusHelper.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        BusHelper.getBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    @Keep
    public void onPhoneDetailsUpdated(PhoneDetailsUpdatedBusEvent event) {
        Log.i(TAG, "Got phone details updated bus event");
        updateDisplayedNumbers();
    }

    @Override
    public void setupViews(View v, Bundle savedInstanceState) {
        // findViews must run first, because every later step uses the view fields it fills.
        findViews(v);
        initRecycler();
        initSwipeRefresh();
        updateDisplayedNumbers();
        setUpAddNumberButton();

        WalletSDK.PhoneNumbers.periodicallyUpdatePhoneNumbers(getContext());
    }

    private void findViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.fragment_task_manage_numbers_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_task_manage_numbers_swipe_refresh);
        addNumberButton = (FloatingActionButton) v.findViewById(R.id.fragment_task_manage_numbers_add_number);
    }

    private void setUpAddNumberButton() {
        addNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddNumberFlow();
            }
        });
    }

    private void startAddNumberFlow() {
        Intent addNumberActivity = new Intent(getContext(), EWalletAddNumberActivity.class);
        // Tags the launch with the SIMs tab as the source of the flow.
        addNumberActivity.putExtra("sim_flow_source", TrackingStrings.FROM_SIMS_TAB.value());
        startActivity(addNumberActivity);
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
    }

    private void initSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Uses the application context, so the fetch does not depend on the fragment staying attached.
     * The result goes to the array overload, which checks attachment before touching the list.
     */
    private void updateDisplayedNumbers() {
        WalletSDK.PhoneNumbers.getPhoneNumbersAsync(ContextUtils.getApplicationContext(), new Continuation<PhoneNumber[]>() {
            @Override
            public void run(PhoneNumber[] numbers) {
                updateDisplayedNumbers(numbers);
            }
        });
    }

    /**
     * Replaces the whole adapter, so each fetch redraws the list from scratch. When the fragment
     * has no context, getSections returns null and the current adapter stays, but the refresh
     * spinner is stopped in both cases.
     */
    private void updateDisplayedNumbers(PhoneNumber[] numbers) {
        SectionedRecyclerAdapter.Section<PhoneNumber>[] sections = getSections(numbers);
        if (sections != null) {
            recyclerView.setAdapter(
                    new SectionedRecyclerAdapter<>(
                            R.layout.widget_number_header,
                            R.layout.widget_number_details,
                            sections,
                            this
                    )
            );
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Splits the numbers by isEnabled, sorts each group with phoneComparator, and returns one
     * section for each non-empty group, enabled first. For example, two enabled and zero disabled
     * numbers give a one-section array under the enabled header. An empty input gives a
     * zero-length array, which still installs an empty list. Returns null only when the fragment
     * is detached, because the headers need a Context for their strings.
     */
    private SectionedRecyclerAdapter.Section<PhoneNumber>[] getSections(PhoneNumber[] numbers) {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        List<PhoneNumber> activeNumbers = new ArrayList<>();
        List<PhoneNumber> disabledNumbers = new ArrayList<>();

        for (PhoneNumber number : numbers) {
            if (number.isEnabled()) {
                activeNumbers.add(number);
            } else {
                disabledNumbers.add(number);
            }
        }

        PhoneNumber[] activeNumbersArray = new PhoneNumber[activeNumbers.size()];
        PhoneNumber[] disabledNumbersArray = new PhoneNumber[disabledNumbers.size()];
        activeNumbers.toArray(activeNumbersArray);
        disabledNumbers.toArray(disabledNumbersArray);

        Arrays.sort(activeNumbersArray, phoneComparator);
        Arrays.sort(disabledNumbersArray, phoneComparator);

        List<SectionedRecyclerAdapter.Section<PhoneNumber>> sections = new ArrayList<>();
        if (activeNumbersArray.length > 0) {
            sections.add(new SectionedRecyclerAdapter.Section<>(context.getString(R.string.enabled_numbers), activeNumbersArray));
        }
        if (disabledNumbersArray.length > 0) {
            sections.add(new SectionedRecyclerAdapter.Section<>(context.getString(R.string.disabled_numbers), disabledNumbersArray));
        }

        // Java cannot create an array of a generic type, so a raw Section array is made and cast.
        // The cast holds because only Section<PhoneNumber> values are put into it.
        @SuppressWarnings("unchecked")
        SectionedRecyclerAdapter.Section<PhoneNumber>[] sectionsArray =
                (SectionedRecyclerAdapter.Section<PhoneNumber>[]) new SectionedRecyclerAdapter.Section[sections.size()];
        sections.toArray(sectionsArray);

        return sectionsArray;
    }

    @Override
    public void bindTitleView(View view, String value) {
        TextView title = (TextView) view.findViewById(R.id.widget_number_header_title);
        title.setText(value);
    }

    /**
     * Fills one row. With a nickname, the nickname is the title and the details read the operator
     * and then the formatted number, e.g. "Home" over "OpA <number>". Without one, the formatted
     * number is the title and the details read the operator with the circle in brackets, e.g. "OpA
     * (CircleB)", or the operator alone when the circle is empty.
     */
    @Override
    public void bindValueView(View view, PhoneNumber phoneNumber) {
        TextView nickname = (TextView) view.findViewById(R.id.widget_number_details_nickname);
        TextView details = (TextView) view.findViewById(R.id.widget_number_details_details);
        ImageView icon = (ImageView) view.findViewById(R.id.widget_number_details_icon);

        if (!TextUtils.isEmpty(phoneNumber.getNickname())) {
            nickname.setText(phoneNumber.getNickname());
            details.setText(String.format(Locale.ENGLISH, "%s %s", phoneNumber.getOperatorName(), WalletSDK.Strings.formatNumber(recyclerView.getContext(), phoneNumber.getNumber())));
        } else {
            nickname.setText(WalletSDK.Strings.formatNumber(recyclerView.getContext(), phoneNumber.getNumber()));
            if (!TextUtils.isEmpty(phoneNumber.getCircleName())) {
                details.setText(String.format(Locale.ENGLISH, "%s (%s)", phoneNumber.getOperatorName(), phoneNumber.getCircleName()));
            } else {
                details.setText(phoneNumber.getOperatorName());
            }
        }

        // Defaults to the disabled icon and switches to the active one only for enabled numbers.
        int iconResource = R.drawable.ic_sim_card_off_16x20dp;
        if (phoneNumber.isEnabled()) {
            iconResource = R.drawable.ic_sim_card_active_16x20dp;
        }
        icon.setImageResource(iconResource);

        // Set on every bind, so a reused row always opens the edit screen for the number it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditNumber(phoneNumber);
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshPhoneNumbersFromNetwork();
    }

    /**
     * Only the caller that flips the flag from false to true starts a thread, so swipes made
     * during a running refresh do nothing. The blocking network update runs off the UI thread.
     * Afterwards the list reload is requested and the flag is cleared on the UI thread, so the
     * next swipe can start a refresh even while that reload's async fetch is still under way.
     */
    protected void refreshPhoneNumbersFromNetwork() {
        if (refreshingPhoneNumbers.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WalletSDK.PhoneNumbers.updatePhoneNumbersBlocking(getContext());
                    ThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDisplayedNumbers();
                            refreshingPhoneNumbers.set(false);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Does nothing when the fragment is detached. The edit activity receives the number string
     * under "phone_number".
     */
    public void onEditNumber(PhoneNumber phoneNumber) {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(context, EWalletEditNumberActivity.class);
            intent.putExtra("phone_number", phoneNumber.getNumber());
            startActivity(intent);
        }
    }

    /**
     * Orders enabled numbers before disabled ones, then by the higher last-top-up value, then by
     * the later time added.
     */
    private static class PhoneComparator implements Serializable, Comparator<PhoneNumber> {
        @Override
        public int compare(PhoneNumber p1, PhoneNumber p2) {
            if (p1.isEnabled()) {
                if (p2.isEnabled()) {
                    return compareLastTopUpOrTimeAdded(p1, p2);
                } else {
                    return -1;
                }
            } else if (p2.isEnabled()) {
                return 1;
            }
            return compareLastTopUpOrTimeAdded(p1, p2);
        }

        /**
         * Both keys sort in descending order. For example, last top-ups of 500 and 300 return -1,
         * so the 500 number comes first. With equal top-ups, times added of 20 for p1 and 10 for
         * p2 give Long.compare(10, 20) = -1, which puts the later-added number first.
         */
        private int compareLastTopUpOrTimeAdded(PhoneNumber p1, PhoneNumber p2) {
            long p1LastTopup = p1.getLastTopup();
            long p2LastTopup = p2.getLastTopup();
            if (p1LastTopup != p2LastTopup) {
                return (p1LastTopup < p2LastTopup) ? 1 : -1;
            } else {
                long p1Time = p1.getTimeAdded();
                long p2Time = p2.getTimeAdded();
                return Long.compare(p2Time, p1Time);
            }
        }
    }
}
