/*
 * Keeps the user's points balance and disbursement settings in SharedPrefs and refreshes them from
 * the server. Syncing and disbursing each have an async method that moves to the network thread
 * and a blocking method that makes the request. Successful responses from both go through
 * updatePointsInfo, which stores every setting and then calls setPoints. setPoints is the only
 * writer of the balance and its timestamp; it ignores older data and, when it writes, updates the
 * search bar notification and posts a PointsUpdatedEvent. Until a first sync lands, the readers
 * return defaults: 0 points, -1 points per disbursement and an empty amount.
 */
package com.alrarel.browser.managers;

import android.text.TextUtils;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.points.EWalletDisbursementRequest;
import com.alrarel.browser.api.points.SyncPointsRequest;
import com.alrarel.browser.events.DisbursementEvent;
import com.alrarel.browser.events.PointsUpdatedEvent;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.helpers.ThirdPartyAttributionHelper;
import com.alrarel.browser.models.points.PointsInfo;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;

import java.math.BigDecimal;

import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;

public class PointsManager {
    private static final String TAG = PointsManager.class.getSimpleName();
    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, which still fits in int arithmetic before widening to
     * long.
     */
    private static final long POINTS_SYNC_STALENESS_THRESHOLD = 1000 * 60 * 60 * 2; // 2 hours.

    /**
     * Both values come only from a stored sync, so before any sync this is false: the points value
     * is -1 and the amount is empty.
     */
    public static boolean disbursementsPossible() {
        return getPointsPerMinimumDisbursement() > 0 && getMinimumDisbursementAmount().isPresent();
    }

    public static boolean dataLoaded() {
        // The timestamp stays 0 until setPoints first accepts a server value, so a nonzero value
        // means at least one sync has been stored.
        return getPointsUpdateTimestamp() > 0;
    }

    public static int getPoints() {
        return SharedPrefs.getInt("current_points", 0);
    }

    public static long getPointsUpdateTimestamp() {
        return SharedPrefs.getLong("points_updated_at", 0);
    }

    public static int getPointsPerMinimumDisbursement() {
        return SharedPrefs.getInt("points_per_minimum_disbursement", -1);
    }

    public static Optional<BigDecimal> getMinimumDisbursementAmount() {
        String value = SharedPrefs.getString("minimum_disbursement_amount");
        // The amount is saved with toPlainString, so it parses back to the same BigDecimal; a
        // missing or empty value gives an empty Optional.
        return TextUtils.isEmpty(value) ? Optional.empty() : Optional.of(new BigDecimal(value));
    }

    public static String getMinimumDisbursementCurrency() {
        return SharedPrefs.getString("minimum_disbursement_currency");
    }

    public static int getPendingPoints() {
        return SharedPrefs.getInt("pending_points", 0);
    }

    public static void setPoints(int points, long timestamp) {
        // The class lock makes the timestamp check and the write one step, so two overlapping
        // syncs cannot let an older response replace a newer one. For example, with 500 stored, an
        // incoming 400 is dropped, while an equal 500 is written again.
        synchronized (PointsManager.class) {
            if (getPointsUpdateTimestamp() > timestamp) {
                return;
            }

            SharedPrefs
                .getInstance().edit()
                .putInt("current_points", points)
                .putLong("points_updated_at", timestamp)
                .apply();
        }
        // This runs only when the write happened, and it runs outside the lock. The event re-reads
        // prefs, so it carries whatever settings are stored at that moment.
        PersistentSearchBarManager.updateNotificationState();
        EventBus.getDefault().post(new PointsUpdatedEvent(getPoints(), getPointsPerMinimumDisbursement(), getMinimumDisbursementAmount(), getMinimumDisbursementCurrency()));
    }

    private static void setPointsPerMinimumDisbursement(int points) {
        SharedPrefs.putInt("points_per_minimum_disbursement", points);
    }

    private static void setMinimumDisbursementAmount(BigDecimal amount) {
        SharedPrefs.putString("minimum_disbursement_amount", amount.toPlainString());
    }

    private static void setMinimumDisbursementCurrency(String currency) {
        SharedPrefs.putString("minimum_disbursement_currency", currency);
    }

    /**
     * Null leaves the stored value untouched; intValue truncates any fractional part.
     */
    public static void setPendingPoints(Number pendingPoints) {
        if (pendingPoints != null) {
            SharedPrefs.putInt("pending_points", pendingPoints.intValue());
        }
    }

    private static void setIsEwalletEmigree(boolean isEwalletEmigree) {
        SharedPrefs.putBoolean("is_ewallet_emigree", isEwalletEmigree);
    }

    public static boolean isEwalletEmigree() {
        return SharedPrefs.getBoolean("is_ewallet_emigree", false);
    }

    private static void setPointsPerUnitOfCurrency(Double pointsPerUnitOfCurrency) {
        SharedPrefs.putFloat("points_per_unit_of_currency", pointsPerUnitOfCurrency.floatValue());
    }

    /**
     * The rate is stored as a float, so precision is reduced on the way back to Double; it reads 0
     * until a nonzero rate has been saved.
     */
    public static Double getPointsPerUnitOfCurrency() {
        return (double) SharedPrefs.getFloat("points_per_unit_of_currency", 0);
    }

    public static Double getCurrencyForPoints(int points) {
        // Converts points to currency by dividing by the stored rate; for example, 500 points at
        // 100 points per unit gives 5.0.
        return points / getPointsPerUnitOfCurrency();
    }

    /**
     * A sync is due if nothing has been loaded yet or if the stored timestamp is at least 2 hours
     * behind the local clock. For example, a timestamp t and a clock at t + 7,200,000 triggers a
     * sync. The stored timestamp is the server's pointsUpdatedAt value.
     */
    public static void syncPointsPeriodically() {
        // Refresh points only when stale.
        if (!dataLoaded() || Clock.getInstance().getTime() - getPointsUpdateTimestamp() >= POINTS_SYNC_STALENESS_THRESHOLD) {
            syncPoints();
        }
    }

    public static void syncPoints() {
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                syncPointsBlocking();
            }
        });
    }

    /**
     * Makes the request on the calling thread and does nothing if the user is not logged in. On
     * failure it only logs, so the stored values are kept.
     */
    public static void syncPointsBlocking() {
        if (RegistrationHelper.isLoggedIn()) {
            SyncPointsRequest.SyncPointsResponse syncPointsResponse = ApiClient.doRequest(new SyncPointsRequest()).getResponse();
            if (!syncPointsResponse.isSuccessful()) {
                Log.w(TAG, "Failed to sync points");
            } else {
                updatePointsInfo(syncPointsResponse.getPointsInfo());
            }
        }
    }

    /**
     * Disbursement settings and pending points are written before setPoints, so the event that
     * setPoints posts already carries them. A null or zero rate keeps the previously stored rate.
     */
    public static void updatePointsInfo(PointsInfo pointsInfo) {
        if (pointsInfo != null) {
            setPointsPerMinimumDisbursement(pointsInfo.getPointsPerMinDisbursement());
            setMinimumDisbursementAmount(pointsInfo.getMinDisbursementAmount());
            setMinimumDisbursementCurrency(pointsInfo.getMinDisbursementCurrency());
            setPendingPoints(pointsInfo.getPendingPoints());
            setPoints(pointsInfo.getCurrentPoints(), pointsInfo.getPointsUpdatedAt());
            setIsEwalletEmigree(pointsInfo.isEwalletEmigree());

            Double pointsPerUnitOfCurrency = pointsInfo.getPointsPerUnitOfCurrency();
            if (pointsPerUnitOfCurrency != null && pointsPerUnitOfCurrency != 0) {
                setPointsPerUnitOfCurrency(pointsPerUnitOfCurrency);
            }
        }
    }

    public static void requestDisbursement() {
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                requestDisbursementBlocking();
            }
        });
    }

    /**
     * Before the request, the current balance is added to pending, and a sticky event lets the UI
     * show the change at once; current_points itself is not changed here. For example, with 20
     * pending and 300 points, pending reads 320 during the request. On failure it goes back to 20;
     * on success the server's PointsInfo overwrites both values.
     */
    public static void requestDisbursementBlocking() {
        int previousPendingPoints = getPendingPoints();
        setPendingPoints(previousPendingPoints + getPoints());
        EventBus.getDefault().postSticky(new PointsUpdatedEvent(getPoints(), getPointsPerMinimumDisbursement(), getMinimumDisbursementAmount(), getMinimumDisbursementCurrency()));
        EWalletDisbursementRequest.EWalletDisbursementResponse disbursementResponse = ApiClient.doRequest(new EWalletDisbursementRequest()).getResponse();
        if (disbursementResponse != null && disbursementResponse.isSuccessful()) {
            PointsInfo pointsInfo = disbursementResponse.getPointsInfo();
            updatePointsInfo(pointsInfo);
            // On success this posts the credited amount and its currency, records that a
            // disbursement has happened, and tracks the conversion for attribution.
            DisbursementEvent.postResult(DisbursementEvent.Status.SUCCESS, pointsInfo.getCurrencyToCredit(), pointsInfo.getMinDisbursementCurrency());
            SharedPrefs.putBoolean("has_disbursed_points", true);
            ThirdPartyAttributionHelper.trackConvertPointsToEwalletCredit();
        } else {
            setPendingPoints(previousPendingPoints);
            DisbursementEvent.postResult(DisbursementEvent.Status.FAILED, null, null);
        }
    }
}
