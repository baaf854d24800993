/*
 * Base for every feed card: it reads the shared view key from JSON, carries an optional leaf that
 * receives visibility changes, and gives defaults that subclasses override: shown by default and a
 * no-op teardown.
 */
package com.alrarel.browser.contentfeed.model;

import com.alrarel.browser.contentfeed.ContentFeedOptionalLeaf;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContentFeedCardModel{
    public static final String VIEW = "view";

    private String view;

    private ContentFeedOptionalLeaf leaf;

    public abstract int getItemViewType();

    /**
     * Returns null when the view key is missing or not a string, so callers must check the result
     * before using the model.
     */
    public ContentFeedCardModel loadFromJSON(JSONObject json) {
      try {
        setView(json.getString(VIEW));
      } catch (JSONException e) {
        return null;
      }
      return this;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public void tearDown() {
      // No necessary implementation.
    }

    public boolean shouldShowCard() {
      return true;
    }

    public ContentFeedOptionalLeaf getLeaf() {
      return leaf;
    }

    public void setLeaf(ContentFeedOptionalLeaf leaf) {
      this.leaf = leaf;
    }

    /**
     * Does nothing while no leaf is attached, so visibility set before setLeaf is not remembered.
     */
    public void setVisible(boolean visible) {
      if (leaf != null) {
        leaf.updateVisibility(visible);
      }
    }
}
