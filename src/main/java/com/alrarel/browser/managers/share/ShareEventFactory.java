/*
 * Static factories that build ShareEvent objects, each tagged with one of the short share-type
 * codes below and a string resource. The link and image variants also carry the URL they are
 * given.
 */
package com.alrarel.browser.managers.share;

import com.alrarel.browser.R;
import com.alrarel.browser.events.ShareEvent;

public class ShareEventFactory {

  /**
   * Each code is passed as the first Builder argument, so it identifies the kind of share for
   * whoever handles the event.
   */
  public static final String SHARE_DEFAULT = "DF";
  public static final String SHARE_CONTENT = "CNT";
  public static final String SHARE_IMAGE = "IMG";
  public static final String SHARE_TOPUP_CONFIRMATION = "TPCF";

  public static ShareEvent getTopupConfirmationShare() {
    return new ShareEvent.Builder(SHARE_TOPUP_CONFIRMATION, R.string.share_activity_pitch).build();
  }

  public static ShareEvent getDefaultShareContentEvent() {
    return new ShareEvent.Builder(SHARE_DEFAULT, R.string.share_activity_pitch).build();
  }

  public static ShareEvent getShareLinkEvent(String link) {
    return new ShareEvent.Builder(SHARE_CONTENT, R.string.share_activity_content_share)
        .setLinkUrl(link).build();
  }

  public static ShareEvent getShareImageEvent(String imageUrl) {
    return new ShareEvent.Builder(SHARE_IMAGE, R.string.share_this_image).setImageUrl(imageUrl)
        .build();
  }
}
