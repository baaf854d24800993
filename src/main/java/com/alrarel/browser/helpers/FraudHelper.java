/*
 * Runs a gated fraud check for registered users in experiment variant 1. It sends the device's
 * rooted state to the API server, and if the reply asks for a safety check it requests a SafetyNet
 * attestation bound to the nonce from that reply. The attestation's JWS result is uploaded through
 * a callback built by genOnSafetyNetResponseCallback. Every step is asynchronous, so the order is:
 * indicators request, server reply, attestation, result upload. Each outcome along the way is
 * counted through CounterClient.
 */
package com.alrarel.browser.helpers;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.alrarel.browser.api.fraud.SendFraudIndicatorsRequest;
import com.alrarel.browser.api.fraud.SendSafetyNetResultRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.utilities.ApiClient;

import java.nio.charset.Charset;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

public class FraudHelper {

    private static final String TAG = FraudHelper.class.getSimpleName();
    private static final String API_KEY = "YOUR_SAFETYNET_API_KEY";

    /**
     * Carries the attestation's JWS string from the SafetyNet success listener to the upload step,
     * so getSafetyNetAttestation does not depend on what is done with the result.
     */
    private interface OnSafetyNetResponseCallback {
        void onSafetyNetResponse(String resultString);
    }

    public static String getFeatureFlag() {
        return "browser_fraud_checks_ff";
    }

    /**
     * Both conditions must hold; any experiment variant other than 1 turns the checks off even for
     * registered users.
     */
    private static boolean isEnabled() {
        return RegistrationHelper.isRegistered() &&
                ExperimentManager.getExperimentVariant(getFeatureFlag()) == 1;
    }

    public static void gatherFraudIndicators() {
        if (!isEnabled()) {
            return;
        }

        // The application context is captured now because the SafetyNet call only happens later,
        // inside the response lambda.
        Context context = ContextUtils.getApplicationContext();
        boolean isRooted = RootHelper.isDeviceRooted();

        // The rooted flag is the only indicator sent; the server's reply alone decides whether an
        // attestation follows.
        ApiClient.doRequest(new SendFraudIndicatorsRequest(isRooted),
                response -> {
                    SendFraudIndicatorsRequest.SendFraudIndicatorsResponse fraudIndicatorResponse =
                            (SendFraudIndicatorsRequest.SendFraudIndicatorsResponse) response;
                    // An attestation is requested only when the call succeeded, carries no error
                    // and the server set the safety-check flag; any other reply is dropped without
                    // a counter event.
                    if (fraudIndicatorResponse.isSuccessful() &&
                            !fraudIndicatorResponse.hasError() &&
                            fraudIndicatorResponse.isGetSafetyCheck()) {
                        // attest takes bytes, so the server-issued nonce string is encoded as
                        // UTF-8; SafetyNet embeds this nonce in the signed result, which ties the
                        // result to this request.
                        byte[] nonce = fraudIndicatorResponse.getNonce().getBytes(
                                Charset.forName("UTF-8"));

                        CounterClient.count(TrackingStrings.FRAUD_HELPER,
                                TrackingStrings.GATHER_FRAUD_INDICATORS,
                                TrackingStrings.SEND_FRAUD_INDICATORS, TrackingStrings.SUCCESS);

                        getSafetyNetAttestation(context, nonce, genOnSafetyNetResponseCallback());
                    }
                }, () -> {
                    Log.d(TAG, "error");
                    CounterClient.count(TrackingStrings.FRAUD_HELPER,
                            TrackingStrings.GATHER_FRAUD_INDICATORS,
                            TrackingStrings.SEND_FRAUD_INDICATORS, TrackingStrings.FAILURE);
                });
    }

    /**
     * Registration is checked again when the result arrives, because the attestation finishes
     * asynchronously; if the user is not registered by then, the result is dropped.
     */
    private static OnSafetyNetResponseCallback genOnSafetyNetResponseCallback() {
        return resultString -> {
            if (RegistrationHelper.isRegistered()) {
                ApiClient.doRequest(new SendSafetyNetResultRequest(resultString),
                        response -> {
                            CounterClient.count(TrackingStrings.FRAUD_HELPER,
                                    TrackingStrings.GATHER_FRAUD_INDICATORS,
                                    TrackingStrings.SEND_SAFETYNET_RESULT, TrackingStrings.SUCCESS);
                        }, () -> {
                            CounterClient.count(TrackingStrings.FRAUD_HELPER,
                                    TrackingStrings.GATHER_FRAUD_INDICATORS,
                                    TrackingStrings.SEND_SAFETYNET_RESULT, TrackingStrings.FAILURE);
                        });
            }
        };
    }

    private static void getSafetyNetAttestation(final Context context, final byte[] nonce,
                                                final OnSafetyNetResponseCallback onSafetyNetResponseCallback) {
        SafetyNetClient client = SafetyNet.getClient(context);

        // attest returns a Task, and only its success listener reaches the callback; a failure is
        // counted and ends the flow.
        client.attest(nonce, API_KEY)
                .addOnSuccessListener(
                        (SafetyNetApiResponse -> {
                            CounterClient.count(TrackingStrings.FRAUD_HELPER,
                                    TrackingStrings.GOT_SAFETYNET, TrackingStrings.SUCCESS);

                            onSafetyNetResponseCallback.onSafetyNetResponse(
                                    SafetyNetApiResponse.getJwsResult());
                        })
                )
                .addOnFailureListener(
                        (e) -> {
                            // An ApiException carries a Play services status message, which is
                            // counted as an extra field; any other exception is counted with the
                            // UNKNOWN marker in that field instead.
                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                                CounterClient.count(TrackingStrings.FRAUD_HELPER.value(),
                                        TrackingStrings.GOT_SAFETYNET.value(),
                                        TrackingStrings.FAILURE.value(),
                                        TrackingStrings.STATUS_MESSAGE.value(),
                                        apiException.getStatusMessage());
                            } else {
                                CounterClient.count(TrackingStrings.FRAUD_HELPER,
                                        TrackingStrings.GOT_SAFETYNET,
                                        TrackingStrings.FAILURE,
                                        TrackingStrings.STATUS_MESSAGE,
                                        TrackingStrings.UNKNOWN);
                            }
                        });
    }
}
