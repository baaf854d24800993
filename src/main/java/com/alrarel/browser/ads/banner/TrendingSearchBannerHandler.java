/*
 * Shows a trending search query as a banner and opens that search when tapped. initialize fetches
 * the current trending search once and registers a lifecycle listener that also acts as a data
 * observer. getView inflates the banner and keeps its query TextView, and updateSearchOption
 * writes the query into that view, logging a view whenever the text changes. When
 * TrendingSearchManager reports new data while the listener is registered, the stored search is
 * replaced and the same update path runs.
 */
package com.alrarel.browser.ads.banner;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.ads.AdController;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.BannerAdClickEvent;
import com.alrarel.browser.helpers.ThirdPartyAttributionHelper;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.managers.TrendingSearchManager;
import com.alrarel.browser.models.search.TrendingSearch;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.StringUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.chrome.browser.tabmodel.TabModel;
import org.greenrobot.eventbus.EventBus;

class TrendingSearchBannerHandler extends BaseBannerHandler {
    /**
     * Stays empty until initialize fetches a search; canShow, getView and onClick do nothing
     * useful while it is empty.
     */
    private Optional<TrendingSearch> trendingSearchOption = Optional.empty();
    /**
     * Holds the query TextView of the most recently inflated banner, the only view that updates
     * write to.
     */
    private Optional<TextView> queryViewOption = Optional.empty();
    /**
     * Identifies the currently displayed query; it is regenerated on each text change and sent
     * with clicks, so a click can be tied to the view it came from.
     */
    private String viewId = null;
    /**
     * Makes the fetch and listener registration in initialize happen once per handler, even when
     * initialize is called again or concurrently.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public TrendingSearchBannerHandler(WeakReference<AlraRelBrowserActivity> activity, int placement, String waterfallTag) {
        super(activity, placement, waterfallTag);
    }

    @Override
    public void onClick(View v) {
        Optional<AlraRelBrowserActivity> activityOption = getActivity();
        if (!activityOption.isPresent() || !trendingSearchOption.isPresent()) {
            return;
        }

        TrendingSearch trendingSearch = trendingSearchOption.get();
        AlraRelBrowserActivity alraRelBrowserActivity = activityOption.get();

        CounterClient.count(TrackingStrings.BANNER.value(),
                            TrackingStrings.CLICK.value(),
                            TrackingStrings.TRENDING_SEARCH.value(),
                            alraRelBrowserActivity.getCurrentTabUrl());

        // URLs with this prefix get a placement parameter joined with an ampersand, so the
        // parameter extends an existing query string.
        String url = trendingSearch.getSearchUrl();
        if (url.startsWith("http://search.example")) {
            url += "&placement=banner_in";
        }

        // The click is tracked with the viewId of the text shown, then the URL opens through the
        // current tab creator as a link launch.
        TrendingSearchManager.trackEvent(trendingSearch, TrendingSearchManager.Event.CLICK, viewId);
        alraRelBrowserActivity.getCurrentTabCreator().launchUrl(url, TabModel.TabLaunchType.FROM_LINK);

        ThirdPartyAttributionHelper.trackTrendingSearchClick();
        EventBus.getDefault().post(new BannerAdClickEvent());
    }

    @Override
    public void initialize() {
        // Returns before the flag is set, so a later call with an activity can still initialize.
        if (!getActivity().isPresent()) {
            return;
        }

        if (initialized.compareAndSet(false, true)) {
            // Retrieve the latest trending search data
            trendingSearchOption = TrendingSearchManager.getTrendingSearchForBanner();
            TrendingSearchViewLifecycleListener listener = new TrendingSearchViewLifecycleListener();
            AdController.getInstance().registerBannerViewLifecycleListener(listener);
        }
    }

    /**
     * Inflates a new banner with no parent on each call and binds the query field to the newest
     * one. The query text itself is set by the task that updateSearchOption posts, not here.
     */
    @SuppressLint("InflateParams")
    @Override
    public Optional<View> getView() {
        Optional<AlraRelBrowserActivity> activityOption = getActivity();
        if (activityOption.isPresent() && trendingSearchOption.isPresent()) {
            LayoutInflater inflater = LayoutInflater.from(activityOption.get());

            View bannerView = inflater.inflate(R.layout.trending_search_banner, null);
            ImageView chevron = (ImageView) bannerView.findViewById(R.id.trending_search_banner_chevron);
            chevron.setImageResource(R.drawable.chevron_right_white);

            TextView query = (TextView) bannerView.findViewById(R.id.trending_search_banner_query);
            queryViewOption = Optional.of(query);

            updateSearchOption();

            return Optional.of(bannerView);
        }
        return Optional.empty();
    }

    private void updateSearchOption() {
        if (!queryViewOption.isPresent() || !trendingSearchOption.isPresent()) {
            return;
        }

        final String current = queryViewOption.get().getText().toString();
        final String newText = trendingSearchOption.get().getQuery();
        // Text is rewritten only when it is blank or different. A refresh returning the same query
        // leaves the view and viewId alone and logs no view, while a new query gets a fresh
        // 32-character hex viewId (a UUID with its four dashes removed).
        if (StringUtils.isBlank(current) || !current.equals(newText)) {
            viewId = UUID.randomUUID().toString().replaceAll("-", "");
            final TextView queryView = queryViewOption.get();
            final TrendingSearch trendingSearch = trendingSearchOption.get();
            // Copies viewId into a final local, so the posted task tracks the ID for this text
            // even if a later update replaces the field before the task runs.
            final String trackedViewId = viewId;
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    queryView.setText(newText);
                    TrendingSearchManager.trackEvent(trendingSearch, TrendingSearchManager.Event.VIEW, trackedViewId);

                    CounterClient.count(TrackingStrings.FILL_RATE.value(),
                                        TrackingStrings.BANNER_AD.value(),
                                        TrackingStrings.FILL.value(),
                                        TrackingStrings.TRENDING_SEARCH.value(),
                                        getWaterfallTag());

                    CounterClient.count(TrackingStrings.BANNER_AD,
                                        TrackingStrings.TRENDING_SEARCH,
                                        TrackingStrings.VIEW);
                }
            });
        }
    }

    @Override
    public boolean canShow() {
        return trendingSearchOption.isPresent();
    }

    @Override
    public BannerTypeDetails.BannerType getBannerType() {
        return BannerTypeDetails.BannerType.TRENDING_SEARCH_TERM;
    }

    @Override
    public String getBannerSource() {
        return "Acme";
    }

    /**
     * Registers itself as a data observer on creation by calling resume, and unregisters on pause;
     * destroy does nothing.
     */
    private final class TrendingSearchViewLifecycleListener extends BannerViewLifecycleListener implements TrendingSearchManager.TrendingSearchDataObserver {
        TrendingSearchViewLifecycleListener() {
            resume();
        }

        @Override
        public void destroy() {
        }

        @Override
        public void resume() {
            TrendingSearchManager.registerDataObserver(this);
        }

        @Override
        public void pause() {
            TrendingSearchManager.unregisterDataObserver(this);
        }

        /**
         * Re-reads the banner's trending search and pushes it into the current view; if the search
         * comes back empty, the view keeps its old text.
         */
        @Override
        public void onTrendingSearchDataUpdated() {
            trendingSearchOption = TrendingSearchManager.getTrendingSearchForBanner();
            updateSearchOption();
        }
    }
}
