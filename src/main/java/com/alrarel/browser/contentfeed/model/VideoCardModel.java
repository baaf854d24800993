package com.alrarel.browser.contentfeed.model;

import org.json.JSONObject;

public class VideoCardModel extends NewsCardModel {

  public static final String TYPE = "video_content";

  public static final String VIEWTYPE_SMALLIMAGE = "small_image";

  @Override
  public int getItemViewType() {
    return 23;
  }

  @Override
  public VideoCardModel loadFromJSON(JSONObject json) {
    setView(VIEWTYPE_SMALLIMAGE);
    return super.loadFromJSON(json) != null ? this : null;
  }

  @Override
  public void tearDown() {
    // no need to implement, we don't register with the manager, and there are no resources to tear down
  }
}
