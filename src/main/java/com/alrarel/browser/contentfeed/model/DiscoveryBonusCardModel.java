/*
 * Card that offers a point boost identified by a uuid and worth a point value, both read from
 * JSON. It moves through NEW, INPROGRESS and REDEEMED. makeRequest sends the activation request
 * only from NEW. Any response marks the card REDEEMED, notifies its leaf and invalidates the feed
 * manager's cache.
 */
package com.alrarel.browser.contentfeed.model;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.point_boost.ActivatePointBoostRequest;
import com.alrarel.browser.contentfeed.ContentFeedOptionalLeaf;
import com.alrarel.browser.managers.ContentFeedManager;
import com.alrarel.browser.utilities.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryBonusCardModel extends ContentFeedCardModel {

  public static final String POINT_VALUE = "point_value";
  public static final String TYPE = "discovery_bonus_content";
  public static final String UUID = "uuid";
  /**
   * Starts as NEW; makeRequest and its callback are the only places that advance it.
   */
  private STATE state = STATE.NEW;
  private int pointValue = 0;
  private String uuid;

  @Override
  public int getItemViewType() {
    return 24;
  }

  @Override
  public void tearDown() {
    // no need to implement, we don't register with the manager, and there are no resources to tear down
  }

  @Override
  public DiscoveryBonusCardModel loadFromJSON(JSONObject json) {
    super.loadFromJSON(json);
    try {
      setPointValue(json.getInt(POINT_VALUE));
      setUuid(json.getString(UUID));
    } catch (JSONException e) {
      return null;
    }
    return this;
  }

  /**
   * The NEW check makes repeat taps no-ops once a request has started. INPROGRESS is assigned
   * directly, so the leaf is not notified of that step. REDEEMED goes through setState, which
   * notifies it.
   */
  public void makeRequest() {
    if (getState() == STATE.NEW) {
      state = STATE.INPROGRESS;
      ApiClient.doRequest(new ActivatePointBoostRequest(getUuid()), (JanaApiResponse response) -> {
              setState(STATE.REDEEMED);
              ContentFeedManager.getInstance().invalidateCache();
            }
      );
    }
  }

  public int getPointValue() {
    return pointValue;
  }

  public void setPointValue(int pointValue) {
    this.pointValue = pointValue;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public STATE getState() {
    return state;
  }

  /**
   * Notifies the leaf on every call, even when the state is unchanged.
   */
  public void setState(STATE state) {
    this.state = state;
    ContentFeedOptionalLeaf leaf = getLeaf();
    if (leaf != null) {
      leaf.notifyChanged();
    }
  }

  public enum STATE {
    NEW,
    INPROGRESS,
    REDEEMED,
  }
}
