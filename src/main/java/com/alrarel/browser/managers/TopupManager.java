/*
 * Keeps the local topup history and topup product catalog in TopupDatabase in step with the
 * server. History is pulled in pages of 100, using the newest createdAt seen as the next cursor,
 * and only when the last full sync is over 72 hours old; a completed sync is recorded in
 * SharedPrefs and announced on EventBus. Products for a phone number are fetched, stamped with the
 * number's mobile brand, and replace that brand's stored products. The same step refreshes the
 * brand's last-updated time, which isMobileBrandStale checks against one minute. Product fetch
 * results go out as UpdatedProductsBusEvent on the UI thread.
 */
package com.alrarel.browser.managers;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.busevent.UpdatedProductsBusEvent;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.alrarel.browser.api.topup.GetTopupProductsRequest;
import com.alrarel.browser.api.topup.TopupHistoryRequest;
import com.alrarel.browser.database.topup.TopupDatabase;
import com.alrarel.browser.events.TopupHistoryUpdatedEvent;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.List;

import org.chromium.base.ContextUtils;
import org.greenrobot.eventbus.EventBus;

public class TopupManager {

  private static final String TAG = TopupManager.class.getSimpleName();
  private static final int BATCH_SIZE = 100;
  /**
   * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in int arithmetic before widening to
   * long.
   */
  private static final long TOPUP_STALENESS_THRESHOLD =  1000 * 60 * 60 * 24 * 3; // 72 hours
  /**
   * 60,000 ms: brand products older than one minute count as stale.
   */
  private static final long PRODUCT_STALENESS_THRESHOLD = 1000 * 60;

  public static void periodicallyRefreshTopupRecords() {
    periodicallyRefreshTopupRecords(0);
  }

  public static void periodicallyRefreshTopupRecords(long earliestUpdatedAt) {
    periodicallyRefreshTopupRecords(earliestUpdatedAt, false);
  }

  /**
   * All three overloads skip work unless the history is stale; with blocking true the sync runs on
   * the calling thread.
   */
  public static void periodicallyRefreshTopupRecords(long earliestUpdatedAt, boolean blocking) {
    if (shouldRefreshTopupRecords()) {
      if (blocking) {
        refreshTopupRecordsBlocking(earliestUpdatedAt);
      } else {
        refreshTopupRecords(earliestUpdatedAt);
      }
    }
  }

  public static boolean shouldRefreshTopupRecords() {
    long now = Clock.getInstance().getTime();
    long topupHistoryLastUpdated = getTopupHistoryLastUpdated();

    // Example: a last update 80 hours ago gives 288,000,000 ms, above the 259,200,000 threshold,
    // so a refresh is due.
    long diffMilis = now - topupHistoryLastUpdated;

    return diffMilis > TOPUP_STALENESS_THRESHOLD;
  }

  public static long getTopupHistoryLastUpdated() {
    return SharedPrefs.getLong("topup_history_last_updated");
  }

  public static void setTopupHistoryLastUpdated(long timestamp) {
    SharedPrefs.putLong("topup_history_last_updated", timestamp);
  }

  public static void refreshTopupRecords(final long earliestUpdatedAt) {
    // Starts a plain new Thread per call rather than using ThreadManager.
    new Thread(() -> refreshTopupRecordsBlocking(earliestUpdatedAt)).start();
  }

  public static void refreshTopupRecordsBlocking(long earliestUpdatedAt) {
    // Does nothing when logged out, leaving the last-updated time unchanged.
    if (RegistrationHelper.isLoggedIn()) {
      JanaApiClient janaApiClient = ApiClient.getInstance();
      long earliestUpdatedAtTemp = earliestUpdatedAt;

      // Each page asks for up to BATCH_SIZE records after the cursor; the loop ends on a short
      // page or returns on any error.
      while (true) {
        TopupHistoryRequest.TopupHistoryResponse topupHistoryResponse = janaApiClient.doRequest(
            new TopupHistoryRequest(BATCH_SIZE, earliestUpdatedAtTemp)).getResponse();

        // Error returns skip setTopupHistoryLastUpdated, so the history stays stale and the next
        // periodic check tries again.
        if (topupHistoryResponse == null) {
          Log.e(TAG, "Failed to update topup records");
          return; // error occurred
        } else if (!topupHistoryResponse.isSuccessful()) {
          JanaApiError error = topupHistoryResponse.getError();
          Log.e(TAG, "Failed to update topup records"
              + (error != null ? ": " + error.getName() : ""));
          return; // error occurred
        }

        List<TopupRecord> topupRecords = topupHistoryResponse.getTopupRecords();
        TopupDatabase.getInstance().saveTopupRecordsBlocking(topupRecords);

        Log.i(TAG, "Updated " + topupRecords.size() + " topup records");

        int size = topupRecords.size();
        for (TopupRecord record : topupRecords) {
          // The cursor advances to the largest createdAt in this page. Example: starting at 0, a
          // page of 100 records whose newest createdAt is 5000 makes the next request start from
          // 5000.
          earliestUpdatedAtTemp = Math.max(earliestUpdatedAtTemp, record.getCreatedAt());
        }

        // A full page of exactly 100 triggers one more request, which may return nothing and end
        // the loop.
        if (size < BATCH_SIZE) {
          break; // no more updated topups after the latest one we have
        }
      }

      // Only reached after every page was saved.
      setTopupHistoryLastUpdated(Clock.getInstance().getTime());
      EventBus.getDefault().post(new TopupHistoryUpdatedEvent());
    }
  }

  public static void updateProductsForNumberBlocking(PhoneNumber phoneNumber) {
    JanaApiClient janaApiClient = ApiClient.getInstance();
    GetTopupProductsRequest.GetTopupProductsResponse response = janaApiClient.doRequest(
            new GetTopupProductsRequest(phoneNumber.getNumber())).getResponse();

    // A failed response posts a false event with the number and stores nothing.
    if (!response.isSuccessful()) {
      BusHelper.postOnUiThread(new UpdatedProductsBusEvent(phoneNumber.getNumber(), false));
    } else {
      String mobileBrand = response.getMobileBrand();
      String operatorLogo = response.getOperatorLogo();

      WalletSDK.PhoneNumbers.setMobileBrand(ContextUtils.getApplicationContext(),
              phoneNumber.getNumber(), mobileBrand);
      WalletSDK.PhoneNumbers.setOperatorLogo(ContextUtils.getApplicationContext(),
              phoneNumber.getNumber(), operatorLogo);

      List<TopupProduct> topupProducts = response.getProducts();

      SharedPrefs.getInstance().edit().putBoolean("has_user_topped_up",
          response.hasUserToppedUp()).apply();

      for (TopupProduct product : topupProducts) {
        product.setMobileBrand(mobileBrand);
      }

      TopupDatabase topupDatabase = TopupDatabase.getInstance();
      // The brand's old products are deleted before saving, so products the server no longer
      // returns disappear.
      topupDatabase.deleteTopupProductsForMobileBrandBlocking(mobileBrand);
      topupDatabase.saveTopupProductsBlocking(topupProducts);

      MobileBrand mobileBrandEntity = topupDatabase.getMobileBrandBlocking(mobileBrand);

      // A brand seen for the first time is created with the current time; an existing one has its
      // products timestamp moved to now.
      if (mobileBrandEntity == null) {
        mobileBrandEntity = new MobileBrand(mobileBrand, Clock.getInstance().getTime());

        topupDatabase.addMobileBrandBlocking(mobileBrandEntity);
      } else {
        topupDatabase.setProductsLastUpdatedForBrandBlocking(mobileBrand,
            Clock.getInstance().getTime());
      }

      BusHelper.postOnUiThread(new UpdatedProductsBusEvent(phoneNumber.getNumber(), true));
    }

  }

  public static void getMobileBrandAsync(String mobileBrand, Continuation<MobileBrand> continuation) {
    TopupDatabase.getInstance().getMobileBrand(mobileBrand, continuation);
  }

  public static boolean isMobileBrandStale(MobileBrand mobileBrand) {
    // A missing brand counts as stale. Example: products updated 90 seconds ago give 90,000 ms,
    // above 60,000, so they are stale.
    return mobileBrand == null ||
            Clock.getInstance().getTime() - mobileBrand.getProductsLastUpdated() > PRODUCT_STALENESS_THRESHOLD;
  }

  public static void getProductsForBrandAsync(String mobileBrand, Continuation<List<TopupProduct>> continuation) {
    TopupDatabase.getInstance().getProductsForBrand(mobileBrand, continuation);
  }

  public static void updateProductsForNumber(final PhoneNumber phoneNumber) {
    // Runs the blocking update on the network pool; the outcome arrives only through the bus
    // event.
    ThreadManager.runOnNetworkThread(() -> updateProductsForNumberBlocking(phoneNumber));
  }
}
