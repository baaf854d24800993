package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.managers.ContentFeedManager;

/**
 * Visible only while a later (non-first) page is being requested.
 */
public class LoadMoreCardModel extends ContentFeedCardModel implements ContentFeedManager.FeedRequestObserver {

  @Override
  public int getItemViewType() {
    return 20;
  }

  @Override
  public void tearDown() {
    // no need to implement, we don't register with the manager, and there are no resources to tear down
  }

  /**
   * Shown for later pages only; the first page uses loading placeholders.
   */
  @Override
  public void onAttempt(boolean isFirstPage) {
    setVisible(!isFirstPage);
  }

  @Override
  public void onSuccess() {
    setVisible(false);
  }

  @Override
  public void onFail() {
    setVisible(false);
  }

  @Override
  public void onDailyHuntFail(boolean isFirstPageRequest) {
    setVisible(false);
  }
}
