/*
 * Card that lists popular websites and recomputes its visibility whenever popular-site data
 * changes or the post-registration event arrives. It is shown only when PopularSitesManager allows
 * the home-page card and categorized quicklinks are not shown. The constructor registers it as a
 * data observer, and tearDown must run to unregister it.
 */
package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.events.PostRegistrationInitializationEvent;
import com.alrarel.browser.helpers.EventBusHandler;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.managers.ShortcutsManager;
import com.alrarel.browser.managers.ThreadManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopularWebsitesCardModel extends ContentFeedCardModel implements PopularSitesManager.PopularSiteDataObserver {
  public PopularWebsitesCardModel() {
    super();
    PopularSitesManager.registerDataObserver(this);
    // The receiver holds this card. The instance is not stored, so its handlers reach the card
    // only through getViewHolder.
    new PopularWebsitesCardModelEventReceiver(this);
  }

  @Override
  public int getItemViewType() {
    return 21;
  }

  @Override
  public void tearDown() {
    PopularSitesManager.unregisterDataObserver(this);
  }

  @Override
  public void onPopularSiteDataUpdated() {
    // Data updates may come off the UI thread, so the visibility change is posted to it.
    ThreadManager.runOnUiThread(() -> {
      setVisible(shouldShowCard());
    });
  }

  @Override
  public boolean shouldShowCard() {
    return PopularSitesManager.shouldShowHomePageCard() && !ShortcutsManager.shouldShowCategorizedQuicklinks();
  }

  public static class PopularWebsitesCardModelEventReceiver extends EventBusHandler<PopularWebsitesCardModel> {

    PopularWebsitesCardModelEventReceiver(PopularWebsitesCardModel viewHolder) {
      super(viewHolder);
    }

    /**
     * MAIN delivers the event on the main thread. sticky lets a
     * PostRegistrationInitializationEvent posted earlier still reach the receiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressWarnings("unused")
    public void onPostRegistration(PostRegistrationInitializationEvent event) {
      Optional<PopularWebsitesCardModel> cardModelOptional = getViewHolder();
      // Skips the update when getViewHolder returns no card.
      if (cardModelOptional.isPresent()) {
        PopularWebsitesCardModel cardModel = cardModelOptional.get();
        cardModel.setVisible(cardModel.shouldShowCard());
      }
    }
  }
}
