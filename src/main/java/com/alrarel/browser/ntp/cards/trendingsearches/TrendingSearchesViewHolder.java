/*
 * A view holder for the trending searches card. Each bind sets the trend icon, rebuilds the search
 * chips and counts a homepage opportunity. updateTrendingSearches reads the current HOME_PAGE_CARD
 * searches and hides the whole item view when there are none. Otherwise it clears the FlowLayout
 * and counts a card view under a fresh view id and the session id. It then inflates one chip per
 * search, each with click and show listeners that share that view id, and hands the chips to the
 * FlowLayout. A click opens the search URL through the navigation delegate and records click
 * events.
 */
package com.alrarel.browser.ntp.cards.trendingsearches;

import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.FlowLayout;
import com.alrarel.browser.customviews.FlowLayoutItem;
import com.alrarel.browser.helpers.ThirdPartyAttributionHelper;
import com.alrarel.browser.managers.TrendingSearchManager;
import com.alrarel.browser.models.search.TrendingSearch;
import com.alrarel.browser.models.search.TrendingSearches;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;
import com.alrarel.browser.utilities.SessionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;

public class TrendingSearchesViewHolder extends AlraRelGapCardViewHolder{

	private static final String TAG = TrendingSearchesViewHolder.class.getSimpleName();

	/**
	 * Passed to every chip's click listener so that taps can navigate.
	 */
	private final SuggestionsUiDelegate uiDelegate;
	/**
	 * Replaced on each update with whatever the manager holds at that moment.
	 */
	private TrendingSearches trendingSearches;

	public TrendingSearchesViewHolder(NewTabPageRecyclerView parent, UiConfig uiConfig, SuggestionsUiDelegate uiDelegate, ContextMenuManager contextMenuManager){
		super(R.layout.new_tab_page_trending_searches, parent, uiConfig, contextMenuManager);
		this.uiDelegate = uiDelegate;
	}
	
	@Override
	protected void onCardTapped() {
		// Taps on the card body do nothing. Only the chips react to clicks.
		return;
	}

	@Override
	public boolean isDismissable(){
		return false;
	}

	@Override
	public void onBindViewHolder(){
		super.onBindViewHolder();
		Drawable drawable = AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), R.drawable.ic_trending_up_green_24dp);
		View view = itemView.findViewById(R.id.trending_search_icon);
		view.setBackground(drawable);
		// countOpportunity runs after the update whether or not searches were found, so an
		// opportunity is counted even when the card ends up hidden.
		updateTrendingSearches();
		countOpportunity();
	}
	
	/**
	 * Public so that the card's data observer can re-render this holder when new searches arrive.
	 */
	public void updateTrendingSearches(){
		Log.d(TAG, "updateTrendingSearches...");
		trendingSearches = TrendingSearchManager.getTrendingSearches(TrendingSearches.DisplayLocation.HOME_PAGE_CARD);
		
		// A null list and an empty list both hide the item view. The card stays in the list with
		// GONE visibility.
		if(trendingSearches == null || trendingSearches.size() < 1){
			Log.d(TAG, "updateTrendingSearches no searches available");
			itemView.setVisibility(View.GONE);
		}else{
			Log.d(TAG, "updateTrendingSearches rendering searches...");
			FlowLayout flowLayout = (FlowLayout) itemView.findViewById(R.id.trending_search_items);
			// Old chips are cleared first, so repeated updates do not append duplicates.
			flowLayout.removeAllViews();
			itemView.setVisibility(View.VISIBLE);
			String sessionId = SessionUtil.getInstance().getSessionId();
			// Example: a 36-character random UUID with four dashes becomes a 32-character hex id.
			// It is shared by the card-view count and by every chip's events from this render.
			String viewId = UUID.randomUUID().toString().replaceAll("-", "");
			// This counts once per update call, so each data update also records a fresh card
			// view.
			CounterClient.count(TrackingStrings.SUGGESTED_SEARCH.value(), TrackingStrings.CARD_VIEW.value(), trendingSearches.getSource(), viewId, sessionId);
		    LayoutInflater inflater = LayoutInflater.from(getRecyclerView().getContext());
			List<FlowLayoutItem> views = new ArrayList<>();
			
			for(TrendingSearch search : trendingSearches.getSearchList()){
				// With a null root, the layout_* attributes on the item XML's root are dropped,
				// and the FlowLayout decides the chip's layout.
				FlowLayoutItem view = (FlowLayoutItem) inflater.inflate(R.layout.trending_search_card_item, null);
				TextView queryText = (TextView) view.findViewById(R.id.query_text);
				queryText.setText(search.getQuery());
				view.setOnClickListener(new TrendingSearchItemViewOnClickListener(search, uiDelegate, viewId));
				// A VIEW event is sent only when the FlowLayout reports the chip as shown, not
				// when it is inflated.
				view.addOnShowListener(new TrendingSearchItemViewOnShowListener(search, viewId));
				views.add(view);
			}
			flowLayout.setChildViews(views);
			// Shuffling changes the display order, so a chip's place among the searches is not its
			// screen position. onClick reads the index from the parent instead.
			flowLayout.shuffleViews();

		}
	}


	/**
	 * Records a VIEW event for one chip under the card's view id, which links chip views to the
	 * card-view count.
	 */
	static final class TrendingSearchItemViewOnShowListener implements FlowLayoutItem.OnShowListener {

		TrendingSearch trendingSearch;
		String viewId;

		TrendingSearchItemViewOnShowListener(TrendingSearch trendingSearch, String viewId){
			this.trendingSearch = trendingSearch;
			this.viewId = viewId;
		}

		@Override
		public void onShow() {
			TrendingSearchManager.trackEvent(trendingSearch, TrendingSearchManager.Event.VIEW, viewId);
		}
	}

	static final class TrendingSearchItemViewOnClickListener implements View.OnClickListener {

		TrendingSearch trendingSearch;
		SuggestionsUiDelegate uiDelegate;
		String viewId;

		TrendingSearchItemViewOnClickListener(TrendingSearch trendingSearch, SuggestionsUiDelegate uiDelegate, String viewId){
			this.trendingSearch = trendingSearch;
			this.uiDelegate = uiDelegate;
			this.viewId = viewId;
		}

		@Override
		public void onClick(View v) {
			ViewParent parent = v.getParent();
			// The index is the chip's current position in its parent after shuffling. If the
			// parent is missing or not a ViewGroup, the search keeps whatever index it already
			// had.
			if(parent != null && ViewGroup.class.isAssignableFrom(parent.getClass())){
				int index = ((ViewGroup)parent).indexOfChild(v);
				trendingSearch.setIndex(index);
			}
			String url = trendingSearch.getSearchUrl();
			// For URLs with this prefix, a placement parameter is appended. Example: a URL ending
			// in ?q=cats ends in ?q=cats&placement=homepage_in. Other URLs open unchanged.
			if (url.startsWith("http://search.example")) {
				String search_url = url + "&placement=homepage_in";
				url = search_url;
			}

			LoadUrlParams loadUrlParams = new LoadUrlParams(url, 0);
			uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);

			// Tracking runs after navigation starts, with the index set above and the same view id
			// as the chip's VIEW event.
			TrendingSearchManager.trackEvent(trendingSearch, TrendingSearchManager.Event.CLICK, viewId);
			ThirdPartyAttributionHelper.trackTrendingSearchClick();
		}
	}

	private void countOpportunity(){
		// Counts one trending-search opportunity on the homepage for every bind.
		CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.OPPORTUNITY.value(), TrackingStrings.TRENDING_SEARCH.value());
	}

}
