/*
 * Card that shows an HTML string identified by a uuid, both read from JSON, with a single view
 * type.
 */
package com.alrarel.browser.contentfeed.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HTMLCardModel extends ContentFeedCardModel {

  public static final String TYPE = "html_content";
  public static final String HTML = "html";
  public static final String UUID = "uuid";

  public static final String VIEWTYPE_DEFAULT = "default";

  private String html;
  private String uuid;

  @Override
  public int getItemViewType() {
    // Every view value, default or not, maps to view type 15.
    switch (getView()) {
      case VIEWTYPE_DEFAULT:
      default:
        return 15;
    }
  }

  @Override
  public void tearDown() {
    // no need to implement, we don't register with the manager, and there are no resources to tear down
  }

  /**
   * Returns null if the html or uuid key is missing.
   */
  @Override
  public HTMLCardModel loadFromJSON(JSONObject json) {
    super.loadFromJSON(json);
    try {
      setHTML(json.getString(HTML));
      setUuid(json.getString(UUID));
    } catch (JSONException e) {
      return null;
    }
    return this;
  }

  public String getHTML() {
    return html;
  }

  public void setHTML(String html) {
    this.html = html;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }
}
