/*
 * Holds one flag, set only by the constructor, telling whether the failed request was for the
 * first page.
 */
package com.alrarel.browser.contentfeed.event;

public class DailyHuntRequestFailEvent {
  private boolean isFirstPageRequest;

  public DailyHuntRequestFailEvent(boolean isFirstPageRequest) {
    this.isFirstPageRequest = isFirstPageRequest;
  }

  public boolean getIsFirstPageRequest() {
    return isFirstPageRequest;
  }

}
