/*
 * Card with view type 30 whose display depends on NativeAdHandler's premium display check. The
 * constructor applies that check to its visibility.
 */
package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.ads.nativeads.NativeAdHandler;

public class PremiumDisplayCardModel extends ContentFeedCardModel {

  public PremiumDisplayCardModel() {
    super();
    setVisible(shouldShowCard());
  }

  @Override
  public int getItemViewType() {
    return 30;
  }

  @Override
  public boolean shouldShowCard() {
    return NativeAdHandler.shouldShowPremiumDisplayAds();
  }
}
