/*
 * Lazily created singleton that turns one JSON object into a card model. The content_type string
 * picks the card class, whose own loadFromJSON reads the remaining fields. Ad cards take a second
 * switch on ad_provider. Any JSONException from a missing or mistyped key is counted under
 * BLENDED_CONTENT / ERROR / MISSING_DATA and yields null. Every failure path ends in null, so
 * callers must drop null results.
 */
package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFeedCardModelFactory{
  private static ContentFeedCardModelFactory sInstance;

  public static ContentFeedCardModelFactory getInstance() {
    // The first check skips locking once the instance exists. The second check, inside the lock,
    // stops two threads that both saw null from each creating an instance.
    if (sInstance == null) {
      synchronized(ContentFeedCardModelFactory.class) {
        if (sInstance == null) {
          sInstance = new ContentFeedCardModelFactory();
        }
      }
    }
    return sInstance;
  }

  public static final String TYPE = "content_type";

  /**
   * Unknown content types return null with no error count. For example, content_type news_content
   * builds a NewsCardModel. A missing content_type key is counted and returns null.
   */
  public ContentFeedCardModel createModelFromJSON(JSONObject json) {
    ContentFeedCardModel cardModel = null;
    try {
      switch(json.getString(TYPE)) {
        case HTMLCardModel.TYPE:
          cardModel = new HTMLCardModel().loadFromJSON(json);
          break;
        case VideoCardModel.TYPE:
          cardModel = new VideoCardModel().loadFromJSON(json);
          break;
        case "news_content":
          cardModel = new NewsCardModel().loadFromJSON(json);
          break;
        case DiscoveryBonusCardModel.TYPE:
          cardModel = new DiscoveryBonusCardModel().loadFromJSON(json);
          break;
        case DailyHuntCardModel.TYPE:
          cardModel = new DailyHuntCardModel().loadFromJSON(json);
          break;
        case AdCardModel.TYPE:
          cardModel = createAdCardFromJSON(json);
        default:
          // Nothing to be done here
      }
    } catch (JSONException e) {
      CounterClient.count(TrackingStrings.BLENDED_CONTENT, TrackingStrings.ERROR, TrackingStrings.MISSING_DATA);
    }
    return cardModel;
  }

  /**
   * Only large_native_ad and small_native_ad become NativeAdCardModel; any other provider returns
   * null. A missing ad_provider throws, and the caller counts the error.
   */
  private ContentFeedCardModel createAdCardFromJSON(JSONObject json) throws JSONException {
      switch (json.getString(AdCardModel.AD_PROVIDER)) {
          case NativeAdCardModel.LARGE_NATIVE_AD:
          case NativeAdCardModel.SMALL_NATIVE_AD:
            return new NativeAdCardModel().loadFromJSON(json);
          default:
            return null;
      }
  }
}
