/*
 * Card with view type 33 and no data, always shown.
 */
package com.alrarel.browser.contentfeed.model;

public class QuicklinksCuratedCardModel extends ContentFeedCardModel {

  @Override
  public int getItemViewType() {
    return 33;
  }

  @Override
  public boolean shouldShowCard() {
    return true;
  }
}
