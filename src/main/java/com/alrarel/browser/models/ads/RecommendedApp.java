/*
 * Describes one app to recommend, built either from a Mobvista campaign or from a tracking link
 * plus a CpiAd. Both public constructors fill the shared fields through one private constructor,
 * and the fields of the other path stay null.
 */
package com.alrarel.browser.models.ads;

import com.mobvista.msdk.out.Campaign;

public class RecommendedApp {
  private String appName;
  private String imageUrl;
  private String packageId;
  private float rating;
  private String source;
  private Campaign mobvistaCampaign;
  private String trackingLink;
  private CpiAd cpiAd;

  /**
   * The appUrl argument is stored as packageId, and getPackageId returns it.
   */
  private RecommendedApp(String appName, String imageUrl, String appUrl, float rating, String source){
    this.appName = appName;
    this.imageUrl = imageUrl;
    this.packageId = appUrl;
    this.rating = rating;
    this.source = source;
  }

  /**
   * trackingLink and cpiAd stay null here, so getTrackingLink and getCpiAd return null for apps
   * built from a campaign.
   */
  public RecommendedApp(String appName, String imageUrl, String appUrl, float rating,
                        String source, Campaign mobvistaCampaign) {
    this(appName, imageUrl, appUrl, rating, source);
    this.mobvistaCampaign = mobvistaCampaign;
  }

  /**
   * mobvistaCampaign stays null here, and trackingLink is stored apart from any link held inside
   * cpiAd.
   */
  public RecommendedApp(String appName, String imageUrl, String appUrl, float rating,
                        String source, String trackingLink, CpiAd cpiAd){
    this(appName, imageUrl, appUrl, rating, source);
    this.trackingLink = trackingLink;
    this.cpiAd = cpiAd;
  }

  /*
  Getters...
   */

  public String getAppName() {
    return appName;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getPackageId() {
    return packageId;
  }

  public float getRating() {
    return rating;
  }

  public String getSource() {
    return source;
  }

  public Campaign getMobvistaCampaign(){return mobvistaCampaign;}

  public String getTrackingLink(){return trackingLink;}

  public CpiAd getCpiAd(){return cpiAd;}
}
