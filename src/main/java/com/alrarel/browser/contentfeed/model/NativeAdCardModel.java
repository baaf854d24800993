/*
 * Ad card for the large or small native ad provider. Parsing the JSON also starts loading the ad
 * through NativeAdHandler, with the type string and placement number chosen from the provider. The
 * load result comes back through onNativeAdLoaded or onNativeAdFailedToLoad. These store the ad
 * and its availability and forward the result to the attached view holder, if there is one. The
 * same provider mapping serves the view type, ad type and event placement.
 */
package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.ads.nativeads.NativeAdHandler;
import com.alrarel.browser.contentfeed.ContentFeedNativeAdListener;
import com.alrarel.browser.contentfeed.view.NativeAdCardViewHolder;
import com.mopub.nativeads.NativeAd;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdCardModel extends AdCardModel {

  private static final String PLACEMENT_ID = "placement_id";
  public static final String LARGE_NATIVE_AD = "large_native_ad";
  public static final String SMALL_NATIVE_AD = "small_native_ad";

  private String placementId;
  /**
   * Three states: null means not yet known, true means an ad loaded, false means loading failed.
   */
  private Boolean adAvailable = null;

  private NativeAd nativeAd;
  private NativeAdCardViewHolder viewHolder = null;
  private boolean adLoading = false;

  /**
   * Small maps to 29 and large to 28; any other provider gives -1.
   */
  @Override
  public int getItemViewType() {
    if (getAdProvider().equals(SMALL_NATIVE_AD)) {
      return 29;
    } else if (getAdProvider().equals(LARGE_NATIVE_AD)) {
      return 28;
    }
    return -1;
  }

  @Override
  public NativeAdCardModel loadFromJSON(JSONObject json) {
    super.loadFromJSON(json);
    try {
      setAdProvider(json.getString(AD_PROVIDER));
      setPlacementId(json.getString(PLACEMENT_ID));
      // Runs only after the provider and placement id are both set, since requestAd reads both.
      requestAd();
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
    return this;
  }

  private String getPlacementId() {
    return placementId;
  }

  private void setPlacementId(String placementId) {
    this.placementId = placementId;
  }

  /**
   * Shown while the ad is still unknown, so the slot stays in the feed during loading. Hidden only
   * after a failure.
   */
  @Override
  public boolean shouldShowCard() {
    return adAvailable == null ||
      adAvailable.booleanValue();
  }

  private void setIsAdAvailable(boolean adAvailable) {
    this.adAvailable = adAvailable;
  }

  public void setViewHolder(NativeAdCardViewHolder viewHolder) {
    this.viewHolder = viewHolder;
  }

  public boolean isAdAvailable() {
    return adAvailable != null && adAvailable.booleanValue();
  }

  /**
   * A null ad clears the loading flag but leaves availability unchanged. An ad that arrives before
   * any view holder is attached is kept in nativeAd for later binding.
   */
  public void onNativeAdLoaded(NativeAd nativeAd) {
    adLoading = false;
    if (nativeAd != null) {
      this.nativeAd = nativeAd;
      setIsAdAvailable(true);
      if (viewHolder != null) {
        viewHolder.onNativeAdLoaded(nativeAd);
      }
    }
  }

  public void onNativeAdFailedToLoad() {
    adLoading = false;
    adAvailable = false;
    if (viewHolder != null) {
      viewHolder.onNativeAdFailedToLoad();
    }
  }

  public NativeAd getNativeAd() {
    return nativeAd;
  }

  public boolean isAdLoading() {
    return adLoading;
  }

  /**
   * The adLoading guard stops a second load from starting while one is pending. For example,
   * large_native_ad loads native_ad_large at placement 16; small loads native_ad_small at 15. Any
   * other provider passes a null type and -1.
   */
  private void requestAd() {
    if (!adLoading) {
      String adType = null;
      int placement = -1;
      if (getAdProvider().equals(LARGE_NATIVE_AD)) {
        adType = "native_ad_large";
        placement = 16;
      } else if (getAdProvider().equals(SMALL_NATIVE_AD)) {
        adType = "native_ad_small";
        placement = 15;
      }
      NativeAdHandler.loadAd("blended_content", new ContentFeedNativeAdListener(this), adType, placement, getPlacementId(), NativeAdCardViewHolder.getViewBinder(getAdProvider()));
      adLoading = true;
    }
  }

  public void onNativeAdClicked(String adNetwork) {
    if (viewHolder != null) {
      viewHolder.onNativeAdClicked(adNetwork);
    }
  }

  public String getNativeAdType() {
    if (getAdProvider().equals(LARGE_NATIVE_AD)) {
      return "native_ad_large";
    } else if (getAdProvider().equals(SMALL_NATIVE_AD)) {
      return "native_ad_small";
    }
    return null;
  }

  /**
   * Uses the same mapping as requestAd: large gives 16, small gives 15, and any other provider
   * gives -1.
   */
  public int getAdEventPlacement() {
    if (getAdProvider().equals(LARGE_NATIVE_AD)) {
      return 16;
    } else if (getAdProvider().equals(SMALL_NATIVE_AD)) {
      return 15;
    }
    return -1;
  }
}
