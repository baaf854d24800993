/*
 * Abstract card base that adds an ad provider string and the JSON keys used to route and read ad
 * cards; concrete subclasses still supply the view type.
 */
package com.alrarel.browser.contentfeed.model;

public abstract class AdCardModel extends ContentFeedCardModel {

  public static final String TYPE = "ad_content";

  public static final String AD_PROVIDER = "ad_provider";

  public static final String VIEWTYPE_DEFAULT = "default";

  /**
   * Set from the ad_provider key by subclasses; NativeAdCardModel branches on it.
   */
  private String adProvider;

  public String getAdProvider() {
    return adProvider;
  }

  public void setAdProvider(String adProvider) {
    this.adProvider = adProvider;
  }

}
