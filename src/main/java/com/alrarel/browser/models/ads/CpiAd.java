/*
 * Carries one app-install ad as plain strings that the constructor sets. The object can be
 * serialized. Afterwards only the two image URLs and the tracking link can be replaced, so callers
 * can rewrite them in place.
 */
package com.alrarel.browser.models.ads;

import java.io.Serializable;

public class CpiAd implements Serializable{

  private String name;
  private String playstoreLink;
  private String packageID;
  private String primaryImageUrl;
  private String secondaryImageUrl;
  /**
   * Cost and rating are stored as text, not numbers, so any parsing is left to whoever reads the
   * ad.
   */
  private String cost;
  private String rating;
  private String trackingLink;
  private String placement;

  /**
   * Arguments come in field order and are stored as given, with no null checks or validation.
   */
  public CpiAd(String name, String playstoreLink, String packageID, String primaryImageUrl,
               String secondaryImageUrl, String cost, String rating, String trackingLink, String placement){
    this.name = name;
    this.playstoreLink = playstoreLink;
    this.packageID = packageID;
    this.primaryImageUrl = primaryImageUrl;
    this.secondaryImageUrl = secondaryImageUrl;
    this.cost = cost;
    this.rating = rating;
    this.trackingLink = trackingLink;
    this.placement = placement;
  }

  /*
  Getters and setters
  */

  public String getName() {
    return name;
  }

  public String getPlaystoreLink(){
    return playstoreLink;
  }

  public String getPackageID(){
    return packageID;
  }

  public String getPrimaryImageUrl() {
    return primaryImageUrl;
  }

  public void setPrimaryImageUrl(String newUrl){
    primaryImageUrl = newUrl;
  }

  public String getSecondaryImageUrl() {
    return secondaryImageUrl;
  }

  public void setSecondaryImageUrl(String newUrl){
    secondaryImageUrl = newUrl;
  }

  public String getCost() {
    return cost;
  }

  public String getRating() {
    return rating;
  }

  public String getTrackingLink() {
    return trackingLink;
  }

  /**
   * Replaces the value that getTrackingLink returns; the playstore link and package ID stay
   * unchanged.
   */
  public void setTrackingLink(String newTrackingLink){
    trackingLink = newTrackingLink;
  }

  public String getPlacement() {
    return placement;
  }
}
