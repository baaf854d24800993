/*
 * Handles promo codes that arrive through the install referrer. The code ID is saved locally and
 * counted, then checked against the server on the network thread. A code the server returns is
 * posted as a sticky PromoCodeLinkCheckedEvent on the UI thread, so a subscriber that registers
 * later still receives it. A code's ID, status and points reward live under three SharedPrefs
 * keys: setPromoCode writes all three and clearPromoCode removes all three.
 */
package com.alrarel.browser.managers;

import com.alrarel.browser.api.promo_codes.GetPromoCodeStatusPreRegRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.PromoCodeLinkCheckedEvent;
import com.alrarel.browser.models.install_referrer.InstallReferrerAttributes;
import com.alrarel.browser.models.promo_codes.PromoCode;
import com.alrarel.browser.models.promo_codes.PromoCodeStatus;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.Continuation;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

public class PromoCodesManager {
    /**
     * Returns true as soon as a non-empty ID is found and the lookup has started. The result does
     * not wait for the server reply.
     */
    public static boolean handlePromoCodeInstallReferrer(InstallReferrerAttributes installReferrerAttributes) {
        Optional<String> promoCodeIDOptional = installReferrerAttributes.getPromoCodeId();
        if (!promoCodeIDOptional.isPresent()) {
            return false;
        }

        String promoCodeId = promoCodeIDOptional.get();
        if (promoCodeId.isEmpty()) {
            return false;
        }

        // A null context means a failed lookup logs an empty string as its counter label.
        checkPromoCodePreReg(promoCodeId, null, assignedPromoCodeOptional -> ThreadManager.runOnUiThread(()-> {
            if (assignedPromoCodeOptional.isPresent()) {
                PromoCode assignedPromoCode = assignedPromoCodeOptional.get();
                EventBus.getDefault().postSticky(new PromoCodeLinkCheckedEvent(assignedPromoCode));
            }
        }));

        // Saved and counted right away, before the network check finishes, so the ID is kept even
        // if that check fails.
        PromoCodesManager.setPromoCodeId(promoCodeId);
        CounterClient.count(TrackingStrings.PROMO_CODES.value(), TrackingStrings.RECEIVED.value(), promoCodeId);
        return true;
    }

    public static void checkPromoCodePreReg(String promoCodeId, TrackingStrings context, Continuation<Optional<PromoCode>> callback) {
        ThreadManager.runOnNetworkThread(() -> checkPromoCodePreRegBlocking(promoCodeId, context), callback);
    }

    public static Optional<PromoCode> checkPromoCodePreRegBlocking(String promoCodeId, TrackingStrings context) {
        GetPromoCodeStatusPreRegRequest.GetPromoCodeStatusPreRegResponse response =
                ApiClient.doUnauthenticatedRequest(new GetPromoCodeStatusPreRegRequest(promoCodeId)).getResponse();
        // A missing response, an unsuccessful response and a response without a code all count as
        // the same failure.
        if (response == null ||
                !response.isSuccessful() ||
                response.getPromoCode() == null
        ) {
            CounterClient.count(TrackingStrings.PROMO_CODES.value(), TrackingStrings.REQUEST_FAILURE.value(),
                    context == null ? "" : context.value());
            return Optional.empty();
        }

         PromoCode promoCode = response.getPromoCode();
         return Optional.of(promoCode);
    }

    public static void clearPromoCode() {
        SharedPrefs.remove("promo_code_status");
        SharedPrefs.remove("promo_code_id");
        SharedPrefs.remove("promo_code_pts_value");
    }

    public static void setPromoCode(PromoCode promoCode) {
        PromoCodesManager.setPromoCodeId(promoCode.getPromoCodeID());
        PromoCodesManager.setPromoCodeStatus(promoCode.getStatus());
        PromoCodesManager.setPromoCodeValue(promoCode.getPointsReward());
    }

    public static void setPromoCodeValue(int value) {
        SharedPrefs.putInt("promo_code_pts_value", value);
    }

    public static Optional<Integer> getPromoCodePointsReward() {
        int promoCodePointsReward = SharedPrefs.getInt("promo_code_pts_value");
        // -1 is taken as no reward stored. Any other value, 0 included, is returned as present.
        if (promoCodePointsReward == -1) {
            return Optional.empty();
        } else {
            return Optional.of(promoCodePointsReward);
        }
    }

    public static void setPromoCodeStatus(PromoCodeStatus status) {
        SharedPrefs.putString("promo_code_status", status.getPromoStatus());
    }

    public static Optional<PromoCodeStatus> getPromoCodeStatus() {
        String promoCodeStatus = SharedPrefs.getString("promo_code_status");
        // Only a null stored status gives empty. Any other text is handed to
        // PromoCodeStatus.fromStatus.
        if (promoCodeStatus == null) {
            return Optional.empty();
        } else {
            return Optional.of(PromoCodeStatus.fromStatus(promoCodeStatus));
        }
    }

    public static void setPromoCodeId(String promoCodeId) {
        SharedPrefs.putString("promo_code_id", promoCodeId);
    }

    public static Optional<String> getPromoCodeId() {
        return Optional.ofNullable(SharedPrefs.getString("promo_code_id"));
    }
}
