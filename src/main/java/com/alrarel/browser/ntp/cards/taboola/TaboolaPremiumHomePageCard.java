/*
 * A home-page news card for premium Taboola content. Its visibility starts from
 * TaboolaManager.shouldShowPremiumContent() and drops to false when a recommendations fetch fails.
 * An inner observer registers with TaboolaManager when it is created and unregisters when the
 * suggestions UI delegate is destroyed. Binding forwards to TaboolaPremiumCardViewHolder.
 */
package com.alrarel.browser.ntp.cards.taboola;

import android.annotation.SuppressLint;

import com.alrarel.browser.managers.TaboolaManager;
import com.alrarel.browser.ntp.cards.interestscontent.NewsCard;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

public class TaboolaPremiumHomePageCard extends NewsCard{

	private static final String TAG = TaboolaPremiumHomePageCard.class.getSimpleName();

	public TaboolaPremiumHomePageCard(SuggestionsUiDelegate uiDelegate){
		// The observer's constructor registers it with TaboolaManager. Adding it as a destruction
		// observer ties the matching unregister call to the delegate's lifetime.
		TaboolaObserver taboolaObserver = new TaboolaObserver();
		uiDelegate.addDestructionObserver(taboolaObserver);
		setVisible(TaboolaManager.shouldShowPremiumContent());
		Log.d(TAG, "is visible: " + isVisible());
	}

	@Override
	@SuppressLint("Assert")
	protected void onBindViewHolder(NewTabPageViewHolder holder){
		// The assert is checked only when assertions are enabled. Otherwise a holder of the wrong
		// type fails at the cast below.
		assert holder instanceof TaboolaPremiumCardViewHolder;
		TaboolaPremiumCardViewHolder taboolaCardViewHolder = (TaboolaPremiumCardViewHolder) holder;
		taboolaCardViewHolder.onBindViewHolder();
	}

	@Override
	protected int getItemViewType(){
		return 25;
	}

	@Override
	public String getCategory(){
		return "TABOOLA_PREM_CONTENT_CARD";
	}

	private class TaboolaObserver implements TaboolaManager.TaboolaDataObserver, DestructionObserver{

      TaboolaObserver(){
         TaboolaManager.registerDataObserver(this);
      }

      private void unregister(){
         TaboolaManager.unregisterDataObserver(this);
      }

      @Override
      public void onRecommendationsFetchFailure(){
         // Nothing in this class sets the card visible again after a failed fetch.
         setVisible(false);
      }

      @Override
      public void onDestroy(){
         unregister();
      }
   }
}
