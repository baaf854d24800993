/*
 * Card that lazily pulls one article from the DailyHunt news repository the first time it is
 * asked, and never asks again. The result is delivered on the UI thread. A null result hides the
 * card. A non-null result stores the article and notifies the leaf so the view rebinds. It also
 * tracks one view event per card once an article is present, and hides itself on a DailyHunt
 * failure if no article has arrived.
 */
package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.api.dailyhunt.DailyHuntNewsModel;
import com.alrarel.browser.contentfeed.ContentFeedOptionalLeaf;
import com.alrarel.browser.managers.ContentFeedManager;
import com.alrarel.browser.managers.DailyhuntTrackingManager;
import com.alrarel.browser.managers.ThreadManager;

import org.json.JSONObject;

public class DailyHuntCardModel extends ContentFeedCardModel implements ContentFeedManager.FeedRequestObserver {

  public static final String TYPE = "dailyhunt_content";
  private DailyHuntNewsModel newsArticle;
  /**
   * Set once and never cleared, so getOrFetchNewsArticle triggers at most one repository pop per
   * card.
   */
  private boolean newsArticleEverRequested = false;
  /**
   * True only while getOrFetchNewsArticle is inside the popNextArticleAsync call.
   */
  private boolean newsArticleCurrentlyBeingRequested = false;
  private boolean viewEventHasBeenTracked = false;

  @Override
  public DailyHuntCardModel loadFromJSON(JSONObject json) {
    super.loadFromJSON(json);
    return this;
  }

  @Override
  public int getItemViewType() {
    return 27;
  }

  public boolean hasArticle() {
    return newsArticle != null;
  }

  /**
   * The first call starts the async pop and returns the current article, which is null unless one
   * already arrived. Later calls just return the stored article, so the view must rebind when the
   * leaf is notified.
   */
  public DailyHuntNewsModel getOrFetchNewsArticle() {
    if (!newsArticleEverRequested) {
      newsArticleEverRequested = true;
      newsArticleCurrentlyBeingRequested = true;
      ContentFeedManager.getInstance().getDailyHuntNewsRepository().popNextArticleAsync(
        (DailyHuntNewsModel newsArticle) -> ThreadManager.runOnUiThread(() -> {
          onArticleRetrieved(newsArticle);
        })
      );
      newsArticleCurrentlyBeingRequested = false;
    }
    return newsArticle;
  }

  /**
   * Always stores the result. Null hides the card. A non-null article notifies the leaf only when
   * the request flag is clear and a leaf is attached.
   */
  private void onArticleRetrieved(DailyHuntNewsModel newsArticle) {
    this.newsArticle = newsArticle;
    if (newsArticle == null) {
      setVisible(false);
    } else {
      if (!newsArticleCurrentlyBeingRequested) {
        ContentFeedOptionalLeaf leaf = getLeaf();
        if (leaf != null) {
          // notify that our data has been updated
          leaf.notifyChanged();
        }
      }
    }
  }

  /**
   * Reports at most once per card, and only after an article exists; calls made earlier are
   * ignored without setting the flag.
   */
  public void trackViewEvent() {
    if (!viewEventHasBeenTracked && newsArticle != null) {
      DailyhuntTrackingManager.getInstance().trackViewEvent(newsArticle);
      viewEventHasBeenTracked = true;
    }
  }

  /**
   * Leaves a card that already has an article visible.
   */
  @Override
  public void onDailyHuntFail(boolean isFirstPageRequest) {
    if (newsArticle == null) {
      setVisible(false);
    }
  }
}
