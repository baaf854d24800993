/*
 * A home-page card for trending searches. Its visibility is decided once, in the constructor, by
 * whether TrendingSearchManager has HOME_PAGE_CARD data. On the first bind while visible, it
 * creates an observer that registers for data updates and unregisters when the suggestions UI
 * delegate is destroyed. Updates re-render the most recently bound view holder on the UI thread.
 * An ImpressionTracker counts a display: binds attach the item view until the tracker reports a
 * trigger, and onImpression detaches it.
 */
package com.alrarel.browser.ntp.cards.trendingsearches;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.managers.TrendingSearchManager;
import com.alrarel.browser.models.search.TrendingSearches;
import com.alrarel.browser.ntp.cards.HomepageAdCard;

import org.chromium.chrome.browser.ntp.cards.ImpressionTracker;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

public class TrendingSearchesCard extends HomepageAdCard implements ImpressionTracker.Listener{
	
	private static final String TAG = TrendingSearchesCard.class.getSimpleName();
	private TrendingSearchesViewHolder trendingSearchesViewHolder;
	/**
	 * Created with no view, so it tracks nothing until a bind passes the item view.
	 */
	private final ImpressionTracker impressionTracker = new ImpressionTracker(null, this);
	private TrendingSearchObserver observer;
	private SuggestionsUiDelegate uiDelegate;
	
	public TrendingSearchesCard(SuggestionsUiDelegate uiDelegate, AlraRelBrowserActivity mActivity) {
		this.uiDelegate = uiDelegate;
		TrendingSearches trendingSearches = TrendingSearchManager.getTrendingSearches(TrendingSearches.DisplayLocation.HOME_PAGE_CARD);
		// Only a null result hides the card here. An empty list leaves it visible, and the view
		// holder then hides its own item view.
		if(trendingSearches == null){
			setVisible(false);
		}else{
			setVisible(true);
		}
	}
	
	@Override
	public void onImpression(){
		CounterClient.count(TrackingStrings.TRENDING_SEARCHES_DISPLAYED);
		// Detaching after the first count stops this tracker from firing again for the same view.
		impressionTracker.reset(null);
	}
	
	@Override
	protected void onBindViewHolder(NewTabPageViewHolder holder){
		assert holder instanceof TrendingSearchesViewHolder;
		this.trendingSearchesViewHolder = (TrendingSearchesViewHolder) holder;
		// The null check keeps rebinds from registering a second observer. If the card is not
		// visible at its first bind, no observer is made at that bind.
		if (isVisible() && observer == null) {
			observer = new TrendingSearchObserver();
			uiDelegate.addDestructionObserver(observer);
		}
		trendingSearchesViewHolder.onBindViewHolder();
		// Example: on the first bind wasTriggered() is false, so itemView is watched. Once the
		// tracker reports a trigger, later binds pass null and nothing more is tracked.
		impressionTracker.reset(impressionTracker.wasTriggered() ? null : holder.itemView);
	}
	
	private class TrendingSearchObserver implements TrendingSearchManager.TrendingSearchDataObserver, DestructionObserver{

		TrendingSearchObserver(){
			TrendingSearchManager.registerDataObserver(this);
		}
		
		void unregister(){
			TrendingSearchManager.unregisterDataObserver(this);
		}
		
		@Override
		public void onDestroy() {
			unregister();
		}

		@Override
		public void onTrendingSearchDataUpdated() {
			// The data callback may arrive on any thread, so the re-render is posted to the UI
			// thread. The holder field is read when the task runs, so the latest bound holder is
			// updated.
			ThreadManager.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					trendingSearchesViewHolder.updateTrendingSearches();
				}
			});
		}
		
	}

	@Override
	protected int getItemViewType(){
		return 13;
	}

	@Override
	public boolean shouldShowCard() {
		//always show card
		return true;
	}
	

}
