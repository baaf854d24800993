/*
 * A view holder for the premium Taboola card. Each update hides the attribution text and reads the
 * thumbnail size from dimension resources. It then passes the ad list's current adapter, the item
 * layout and a fixed placement name to the inherited fetchTaboolaContent. The constructor hooks
 * the holder to the suggestions UI delegate's destruction, and destruction replaces the ad list's
 * adapter with an EmptyAdapter. The observer holds the holder only through a weak reference.
 */
package com.alrarel.browser.ntp.cards.taboola;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.R;
import com.alrarel.browser.adapters.EmptyAdapter;

import java.lang.ref.WeakReference;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class TaboolaPremiumCardViewHolder extends TaboolaCardViewHolder{
	
	/**
	 * Placement name passed to fetchTaboolaContent on every update.
	 */
	private static final String PLACEMENT_NAME = "AC-taboola_content";
	
	public TaboolaPremiumCardViewHolder(NewTabPageRecyclerView newTabPageRecyclerView, UiConfig uiConfig, SuggestionsUiDelegate suggestionsUiDelegate, ContextMenuManager contextMenuManager){
		super(newTabPageRecyclerView, uiConfig, suggestionsUiDelegate, contextMenuManager);
		// The observer is a static nested class holding a weak reference, so the delegate's
		// observer list does not keep this holder reachable.
		suggestionsUiDelegate.addDestructionObserver(new TaboolaPremiumCardDestructionObserver(this));
	}
	
	@Override
	protected void updateTaboolaView(){
		RecyclerView taboolaItemsView = (RecyclerView) itemView.findViewById(R.id.taboola_ad_container);
		View taboolaText = itemView.findViewById(R.id.attribution_text);
		// The attribution line is hidden again on every update, whatever state the inherited
		// layout left it in.
		taboolaText.setVisibility(View.GONE);
		Resources res = ContextUtils.getApplicationContext().getResources();
		int thumbnailHeight = res.getDimensionPixelSize(R.dimen.taboola_news_height);
		int thumbnailWidth =  res.getDimensionPixelSize(R.dimen.taboola_news_width);
		// This cast requires the container's adapter to be a TaboolaAdapter. After onDestroy
		// installs an EmptyAdapter, the cast would throw, so updates must not run after
		// destruction.
		TaboolaAdapter taboolaAdapter = (TaboolaAdapter) taboolaItemsView.getAdapter();
		int taboolaTemplate = R.layout.new_tab_page_taboola_item;
		fetchTaboolaContent(taboolaAdapter, taboolaItemsView, thumbnailHeight, thumbnailWidth, taboolaTemplate, PLACEMENT_NAME, itemView);
	}
	
	private static class TaboolaPremiumCardDestructionObserver implements DestructionObserver{
		
		private final WeakReference<TaboolaPremiumCardViewHolder> holderWeakReference;
		
		public TaboolaPremiumCardDestructionObserver(TaboolaPremiumCardViewHolder taboolaCardViewHolder){
			holderWeakReference = new WeakReference<>(taboolaCardViewHolder);
		}

		@Override
		public void onDestroy() {
			TaboolaPremiumCardViewHolder holder = holderWeakReference.get();
			// A null holder means it was already garbage collected, and there is no view left to
			// clear.
			if (holder != null){
				RecyclerView taboolaItemsView = (RecyclerView) holder.itemView.findViewById(R.id.taboola_ad_container);
				// Swapping in an empty adapter detaches the Taboola adapter and its items from the
				// list when the page is destroyed.
				taboolaItemsView.setAdapter(new EmptyAdapter());
			}
		}
		
	}

}
