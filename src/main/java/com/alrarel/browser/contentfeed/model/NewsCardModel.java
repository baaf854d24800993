package com.alrarel.browser.contentfeed.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news article of the blended feed ("news_content"), shown with a full-width image
 * (view "full_image") or a small thumbnail (view "small_image"). The image is optional.
 */
public class NewsCardModel extends ContentFeedCardModel {

  public static final String TYPE = "news_content";
  public static final String UUID = "uuid";
  public static final String TAG = "tag";
  public static final String TITLE = "title";
  public static final String IMAGE = "image";
  public static final String PUBLISHED_AT = "published_at";
  public static final String LINK = "link";
  public static final String SOURCE = "source";

  public static final String VIEWTYPE_FULLIMAGE = "full_image";
  public static final String VIEWTYPE_SMALLIMAGE = "small_image";

  private String uuid;
  private String tag;
  private String title;
  private String image;
  private long publishedAt;
  private String link;
  private String source;

  /**
   * Unknown views show as the small-image card.
   */
  @Override
  public int getItemViewType() {
    switch (getView()) {
      case VIEWTYPE_FULLIMAGE:
        return 16;
      case VIEWTYPE_SMALLIMAGE:
      default:
        return 17;
    }
  }

  @Override
  public NewsCardModel loadFromJSON(JSONObject json) {
    // A subclass may have set the view already and the JSON carry none.
    if (getView() == null && super.loadFromJSON(json) == null) {
      return null;
    }
    try {
      uuid = json.getString(UUID);
      tag = json.getString(TAG);
      title = json.getString(TITLE);
      image = json.optString(IMAGE, null);
      publishedAt = json.getLong(PUBLISHED_AT);
      link = json.getString(LINK);
      source = json.getString(SOURCE);
    } catch (JSONException e) {
      return null;
    }
    return this;
  }

  @Override
  public void tearDown() {
    // no need to implement, we don't register with the manager, and there are no resources to tear down
  }

  public String getUuid() {
    return uuid;
  }

  public String getTag() {
    return tag;
  }

  public String getTitle() {
    return title;
  }

  public String getImage() {
    return image;
  }

  public long getPublishedAt() {
    return publishedAt;
  }

  public String getLink() {
    return link;
  }

  public String getSource() {
    return source;
  }
}
