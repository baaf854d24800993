/*
 * Holds one flag, set only by the constructor, telling whether the attempted request was for the
 * first page.
 */
package com.alrarel.browser.contentfeed.event;

public class FeedRequestAttemptEvent {
  private boolean isFirstPage;

  public FeedRequestAttemptEvent(boolean isFirstPage) {
    this.isFirstPage = isFirstPage;
  }

  public boolean isFirstPage() {
    return isFirstPage;
  }
}
