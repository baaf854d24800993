/*
 * Keeps the user's phone numbers in AccountsDao up to date and caches the count of enabled numbers
 * in preferences. A server sync runs on a new thread, writes each returned number to the database,
 * then stores the enabled count and the sync time. Those two values drive later calls: the sync
 * time decides whether a periodic resync is due, and the cached count is read back, or rebuilt
 * from the database in the background when absent. Changes are announced by posting bus events on
 * the UI thread. The remaining methods delegate async reads to AccountsDao or start the add-number
 * Activity.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.activity.account.EWalletAddNumberActivity;
import com.ralvonix.ewallet.sdk.busevent.PhoneAddedBusEvent;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.request.user.GetPhoneNumbersRequest;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.Continuation;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

public class PhoneNumberHelper {

	/**
	 * 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which still fits in an int before being widened to
	 * long.
	 */
	private static final long PHONE_RESYNC_STALENESS_THRESHOLD = 1000 * 60 * 60 * 24 * 3; // 3 days
	private static final int ADD_NUMBER_ACTIVITY_RESULT_CODE = 1;

	private static final String TAG = PhoneNumberHelper.class.getSimpleName();

	/**
	 * If the last sync was more than 3 days ago, updates the phone numbers in the background.
	 * Returns true if an update was started, false if the stored numbers are fresh enough
	 * or the context is null.
	 */
	public static boolean periodicallyUpdatePhoneNumbers(Context context) {
		if (context == null) {
			return false;
		}

		boolean needsUpdate = false;

		// Elapsed milliseconds since the stored sync time. For example, a sync 4 days ago gives
		// 345,600,000, which exceeds the threshold and starts an update.
		long lastSynced = Clock.getInstance().getTime() - phoneNumbersLastSyncedAt(context);
		if (lastSynced > PHONE_RESYNC_STALENESS_THRESHOLD) {
			// phone numbers might be out of date
			needsUpdate = true;
		}

		Log.i(TAG, "Phoness last synced: " + lastSynced + " ago, syncing: " + needsUpdate);

		if (needsUpdate) {
			// The update runs on its own thread, so true means a sync was started, not that it has
			// finished.
			PhoneNumberHelper.updatePhoneNumbers(context);
		}

		return needsUpdate;
	}

	public static String getLastLoginPhoneNumber(Context context) {
		return PrefsUtil.getString(context, "com.ralvonix.ewallet.sdk.LAST_LOGIN_NUMBER");
	}

	public static long phoneNumbersLastSyncedAt(Context context) {
		return PrefsUtil.getLong(context, "com.ralvonix.ewallet.sdk.PHONE_NUMBERS_LAST_SYNCED_AT");
	}

	public static void setPhoneNumbersLastSyncedAt(Context context, long time) {
		PrefsUtil.putLong(context, "com.ralvonix.ewallet.sdk.PHONE_NUMBERS_LAST_SYNCED_AT", time);
	}

	/**
	 * Starts a new unpooled thread on each call, so repeated calls can run overlapping syncs.
	 */
	public static void updatePhoneNumbers(Context context) {
		Thread phone = new Thread(new UpdatePhoneNumbersTask(context));
		phone.start();
	}


	/**
	 * Returns without effect if there is no context, no API client or no session token. It must
	 * run off the UI thread because it waits for the network request.
	 */
	public static void updatePhoneNumbersBlocking(Context context) {
		if (context == null) {
			return;
		}
		JanaApiClient apiClient = ApiClientProvider.getClient(context);
		if (apiClient == null) {
			return;
		}
		if (SessionHelper.hasSessionToken(context)) {
			// Only update phone numbers if a session token exists
			GetPhoneNumbersRequest.GetPhoneNumbersResponse phoneResponse = (GetPhoneNumbersRequest.GetPhoneNumbersResponse) apiClient.doRequest(
					new GetPhoneNumbersRequest(
							SessionHelper.getSessionToken(context)
					)).getResponse();

			// Only numbers in this response are counted; database rows absent from the response
			// are not included in the stored count.
			int enabledCount = 0;

			// The count and sync time are written only on success, so a failed sync leaves the old
			// time and the next periodic check tries again.
			if (phoneResponse != null && phoneResponse.isSuccessful()) {
				AccountsDao accountsDao = AccountsDao.getInstance(context);
				for (PhoneNumber phoneNumber : phoneResponse.getPhoneNumbers()) {
					accountsDao.insertPhoneNumber(phoneNumber);
					if (phoneNumber.isEnabled()) {
						enabledCount++;
					}
				}

				setEnabledPhoneCount(context, enabledCount);
				setPhoneNumbersLastSyncedAt(context, Clock.getInstance().getTime());

				BusHelper.postOnUiThread(new PhoneDetailsUpdatedBusEvent());
			} else {
				Log.e(TAG, "Failed to update phone numbers");
			}
		}
	}

	public static long addPhoneNumberBlocking(Context context, String number) {
		PhoneNumberHelper.updatePhoneNumberBlocking(context, new PhoneNumber(number));

		// Recounted from the database, so a number already stored or not enabled is not counted twice.
		long newPhoneCount = getEnabledPhoneCountFromDatabase(context);

		setEnabledPhoneCount(context, newPhoneCount);

		BusHelper.postOnUiThread(new PhoneAddedBusEvent(newPhoneCount, number));

		return newPhoneCount;
	}

	/**
	 * Inserts or updates the number in the database and tells subscribers that phone details
	 * changed.
	 */
	public static void updatePhoneNumberBlocking(Context context, PhoneNumber phone) {
		AccountsDao.getInstance(context).insertPhoneNumber(phone);

		BusHelper.postOnUiThread(new PhoneDetailsUpdatedBusEvent());
	}

	public static long getEnabledPhoneCount(Context context) {
		// This method may return -1. You should wait for the setting background thread to finish
		// before calling this method again

		long when = PrefsUtil.getLongOrDefault(context, "com.ralvonix.ewallet.sdk.ENABLED_PHONE_COUNT", -1L);
		if (when < 0) {
			PhoneNumberHelper.setEnabledPhoneCountFromDatabase(context);
		}
		// Returns the value read before the refresh, so it stays -1 until the background task has
		// stored the database count.
		return when;
	}

	/**
	 * Unlike getEnabledPhoneCount, this counts the database on the calling thread when nothing is
	 * cached, but it does not store that result.
	 */
	public static long getEnabledPhoneCountBlocking(Context context) {
		long count = PrefsUtil.getLongOrDefault(context, "com.ralvonix.ewallet.sdk.ENABLED_PHONE_COUNT", -1L);
		if (count < 0) {
			count = getEnabledPhoneCountFromDatabase(context);
		}
		Log.d(TAG, "Fetch: total enabled phones = " + count);
		return count;
	}

	public static void setEnabledPhoneCount(Context context, long count) {
		Log.d(TAG, "Updated: total enabled phones = " + count);
		PrefsUtil.putLong(context, "com.ralvonix.ewallet.sdk.ENABLED_PHONE_COUNT", count);
	}


	public static void setEnabledPhoneCountFromDatabase(Context context) {
		Log.d(TAG, "setEnabledPhoneCountFromDatabase: setting on bg thread...");
		// Runs on AppExecutor's background executor, so the count in preferences is updated later,
		// not when this returns.
		AppExecutor.runInBackground(new RefreshEnabledCountTask(context));
	}

	public static void getActivePhoneNumbersAsync(Context context, Continuation<PhoneNumber[]> continuation) {
		AccountsDao dao = AccountsDao.getInstance(context);
		dao.fetchEnabledNumbers(continuation);
	}

	public static void getPhoneNumberAsync(Context context, String mobile, Continuation<PhoneNumber> continuation) {
		AccountsDao dao = AccountsDao.getInstance(context);
		dao.fetchPhoneNumber(mobile, continuation);
	}

	public static void getPhoneNumbersAsync(Context context, Continuation<PhoneNumber[]> continuation) {
		AccountsDao dao = AccountsDao.getInstance(context);
		dao.fetchAllNumbers(continuation);
	}

	public static void getMobileBrandAsync(Context context, String mobileBrand, Continuation<MobileBrand> continuation) {
		AccountsDao accountsDao = AccountsDao.getInstance(context);
		accountsDao.fetchMobileBrand(mobileBrand, continuation);
	}


	public static void getProductsForBranchAsync(Context context, String mobileBrand, Continuation<TopupProduct[]> contination) {
		AccountsDao accountsDao = AccountsDao.getInstance(context);
		accountsDao.getTopupProductsByBrandAsync(mobileBrand, contination);
	}

	// Blocking method to be called from worker threads.
	static int getEnabledPhoneCountFromDatabase(Context context) {
		Log.d(TAG, "getEnabledPhoneCountFromDatabase: fetching from db...");
		AccountsDao accountsDao = AccountsDao.getInstance(context);
		// Each row is written back through insertPhoneNumber while it is counted.
		PhoneNumber[] phoneNumbers = accountsDao.getAllNumbers();

		int count = 0;
		for (PhoneNumber phoneNumber : phoneNumbers) {
			accountsDao.insertPhoneNumber(phoneNumber);
			count += (phoneNumber.isEnabled() ? 1 : 0);
		}
		return count;
	}


	public static void startAddNumberFlowForResult(Activity activity, String source) {
		Intent intent = new Intent(activity, EWalletAddNumberActivity.class);
		intent.putExtra("sim_flow_source", source);
		// The result returns to the activity's onActivityResult with request code 1, which
		// getAddNumberActivityResultCode exposes.
		activity.startActivityForResult(intent, getAddNumberActivityResultCode());
	}

	public static int getAddNumberActivityResultCode() {
		return ADD_NUMBER_ACTIVITY_RESULT_CODE;
	}

	public static String getAddNumberActivityResultKey() {
		return "added_phone_number";
	}

	public static String getAddNumberActivitySourceKey() {
		return "add_number_activity_source";
	}
}
