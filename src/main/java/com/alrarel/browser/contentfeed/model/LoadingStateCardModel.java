/*
 * Placeholder card used while the feed loads. getLoadingList builds seven fresh instances. As a
 * request observer, each instance shows only during a first-page attempt and hides once the
 * request succeeds or fails.
 */
package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.managers.ContentFeedManager;

import java.util.ArrayList;
import java.util.List;

public class LoadingStateCardModel extends ContentFeedCardModel implements ContentFeedManager.FeedRequestObserver {
  private static final int INITIAL_LOADING_SIZE = 7;

  /**
   * Each call returns a new list of new instances, so callers may change or tear down the list
   * without affecting other lists.
   */
  public static List<ContentFeedCardModel> getLoadingList() {
    List<ContentFeedCardModel> loadingModels = new ArrayList<>();
    for (int i = 0; i < INITIAL_LOADING_SIZE; i++) {
      loadingModels.add(new LoadingStateCardModel());
    }
    return loadingModels;
  }

  @Override
  public int getItemViewType() {
    return 19;
  }

  @Override
  public void tearDown() {
    // no need to implement, we don't register with the manager, and there are no resources to tear down
  }

  /**
   * A later-page attempt hides the placeholder as well.
   */
  @Override
  public void onAttempt(boolean isFirstPage) {
    setVisible(isFirstPage);
  }

  @Override
  public void onSuccess() {
    setVisible(false);
  }

  @Override
  public void onFail() {
    setVisible(false);
  }
}
