/*
 * Retry card that starts hidden and reacts to feed request events. An attempt hides it, a feed or
 * DailyHunt failure shows it, and a success leaves it as it is. It holds the adapter only weakly,
 * to report whether the feed is empty.
 */
package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.contentfeed.ContentFeedAdapter;
import com.alrarel.browser.managers.ContentFeedManager;

import java.lang.ref.WeakReference;

public class ReloadCardModel extends ContentFeedCardModel implements ContentFeedManager.FeedRequestObserver {

  /**
   * Weak, so this card does not keep the adapter alive.
   */
  private WeakReference<ContentFeedAdapter> weakAdapter;

  public ReloadCardModel(ContentFeedAdapter contentFeedAdapter) {
    weakAdapter = new WeakReference<>(contentFeedAdapter);
  }

  public boolean isEmptyList() {
    ContentFeedAdapter adapter = weakAdapter.get();
    // Reports empty both when the adapter has no feed items and when the adapter has already been
    // collected.
    return adapter != null ? adapter.getContentFeedItemCount() == 0 : true;
  }

  @Override
  public int getItemViewType() {
    return 26;
  }

  @Override
  public boolean shouldShowCard() {
    return false;
  }

  @Override
  public void onAttempt(boolean isFirstPage) {
    setVisible(false);
  }

  @Override
  public void onSuccess() {
  }

  @Override
  public void onFail() {
    setVisible(true);
  }

  @Override
  public void onDailyHuntFail(boolean isFirstPageRequest) {
    setVisible(true);
  }
}
