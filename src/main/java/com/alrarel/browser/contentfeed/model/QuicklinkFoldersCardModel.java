/*
 * Card with view type 31, shown only when ShortcutsManager allows quicklink folders.
 */
package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.managers.ShortcutsManager;

public class QuicklinkFoldersCardModel extends ContentFeedCardModel {

  @Override
  public int getItemViewType() {
    return 31;
  }

  @Override
  public boolean shouldShowCard() {
    return ShortcutsManager.shouldShowQuicklinkFolders();
  }
}
