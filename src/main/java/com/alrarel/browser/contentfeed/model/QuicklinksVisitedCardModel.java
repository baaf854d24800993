/*
 * Card with view type 32 and no data, always shown.
 */
package com.alrarel.browser.contentfeed.model;

public class QuicklinksVisitedCardModel extends ContentFeedCardModel {

  @Override
  public int getItemViewType() {
    return 32;
  }

  @Override
  public boolean shouldShowCard() {
    return true;
  }
}
