/*
 * Card with view type 34 and no data, always shown.
 */
package com.alrarel.browser.contentfeed.model;

public class QuicklinksFoldersCardModel extends ContentFeedCardModel {

  @Override
  public int getItemViewType() {
    return 34;
  }

  @Override
  public boolean shouldShowCard() {
    return true;
  }
}
