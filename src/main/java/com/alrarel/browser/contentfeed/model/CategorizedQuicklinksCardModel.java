/*
 * Card with the fixed view type 25 and no data; ShortcutsManager decides whether it is shown.
 */
package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.managers.ShortcutsManager;

public class CategorizedQuicklinksCardModel extends ContentFeedCardModel {

  @Override
  public int getItemViewType() {
    return 25;
  }

  @Override
  public void tearDown() {
    // Nothing to tear down
  }

  @Override
  public boolean shouldShowCard() {
    return ShortcutsManager.shouldShowCategorizedQuicklinks();
  }
}
