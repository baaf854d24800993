/*
 * Fetches the Play install referrer through InstallReferrerClient and turns it into
 * InstallReferrerAttributes, recording a CounterClient event at every outcome.
 * attemptToGetAttributesFromLib connects asynchronously. On an OK response its listener reads the
 * referrer and passes it to parseReferrerString, which URL-decodes it and hands it to
 * parseQueryString. Parsed attributes are always tracked through ShareManager. They are acted on
 * only when the "use_install_referrer_lib_ff" experiment variant is positive.
 */
package com.alrarel.browser.utilities;

import android.net.Uri;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.models.install_referrer.InstallReferrerAttributes;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

public class InstallReferrerHelper {
    private static final String TAG = InstallReferrerHelper.class.getSimpleName();

    /**
     * Returns an empty Optional when decoding fails or yields an empty string. Otherwise the
     * result depends entirely on parseQueryString.
     */
    public static Optional<InstallReferrerAttributes> parseReferrerString(String installReferrerString) {
        String decodedReferrerString;
        try {
            // Decode the string before parsing
            decodedReferrerString = URLDecoder.decode(installReferrerString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CounterClient.count(TrackingStrings.INSTALL_REFERRER.value(), TrackingStrings.ENCODING_ERROR.value());
            return Optional.empty();
        } catch (IllegalArgumentException e) {
            // URLDecoder throws IllegalArgumentException on malformed escapes such as "%zz". The
            // undecoded input is recorded with the count.
            CounterClient.count(TrackingStrings.INSTALL_REFERRER.value(), TrackingStrings.COULD_NOT_PARSE_REFERRER_STRING.value(), installReferrerString);
            return Optional.empty();
        }

        // Reached only after a successful decode, so this catches input that decodes to nothing.
        if (TextUtils.isEmpty(decodedReferrerString)) {
            CounterClient.count(TrackingStrings.INSTALL_REFERRER, TrackingStrings.DECODED_VALUE_EMPTY);
            return Optional.empty();
        }

        // The decoded value is counted before parsing, so it is recorded even when parsing later
        // rejects it.
        CounterClient.count(TrackingStrings.INSTALL_REFERRER.value(), TrackingStrings.DECODED_REFERRAL_VALUE.value(), decodedReferrerString);

        return parseQueryString(decodedReferrerString);
    }

    private static Optional<InstallReferrerAttributes> parseQueryString(String queryString) {
        if (TextUtils.isEmpty(queryString)) {
            return Optional.empty();
        }

        InstallReferrerAttributes attributes = new InstallReferrerAttributes();

        // A leading "?" makes Uri.parse treat the whole string as a query. For example,
        // "utm_source=a&utm_medium=b" becomes "?utm_source=a&utm_medium=b" and its parameters can
        // be looked up by name.
        if (!queryString.startsWith("?")) {
            queryString = "?" + queryString;
        }

        // This check runs after the prefix is added, so referrers starting with
        // utm_content=click_id: are rejected whether or not they arrived with a "?".
        if (queryString.startsWith("?utm_content=click_id:")) {
            return Optional.empty();
        }

        Uri referrerUri = Uri.parse(queryString);
        // Every known parameter name is looked up. getQueryParameter returns null for an absent
        // one, and that null is passed to setPropertyValue as is.
        for (InstallReferrerAttributes.QueryParameterNames paramName : InstallReferrerAttributes.QueryParameterNames.values()) {
            try {
                String param = referrerUri.getQueryParameter(paramName.getParameterName());
                attributes.setPropertyValue(paramName, param);
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "Could not parse uri: " + referrerUri, e);
                CounterClient.count(TrackingStrings.INSTALL_REFERRER.value(), TrackingStrings.COULD_NOT_PARSE_REFERRAL_URI.value(), queryString);
                return Optional.empty();
            }
        }

        // Counted only when every parameter lookup has completed.
        CounterClient.count(TrackingStrings.INSTALL_REFERRER.value(), TrackingStrings.PARSED_REFERRER_VALUE.value());
        return Optional.of(attributes);
    }

    /**
     * Does not block and returns nothing; all results arrive through the listener callbacks.
     * Failures while building the client or starting the connection are caught and counted rather
     * than thrown.
     */
    public static void attemptToGetAttributesFromLib() {
        try {
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(ContextUtils.getApplicationContext()).build();
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established
                            try {
                                // The catch below covers the remote call as well as parsing and
                                // ShareManager errors, so one failure cannot skip endConnection.
                                ReferrerDetails referrerDetails = client.getInstallReferrer();
                                final Optional<InstallReferrerAttributes> optAttributes = InstallReferrerHelper.parseReferrerString(referrerDetails.getInstallReferrer());
                                if (optAttributes.isPresent()) {
                                    final InstallReferrerAttributes attributes = optAttributes.get();
                                    ShareManager.trackReferralCodeAttributes(attributes, TrackingStrings.INSTALL_REFERRER_LIB);

                                    // Referral attributes are always tracked above; actually
                                    // handling them is gated by this experiment variant.
                                    if (ExperimentManager.getExperimentVariant("use_install_referrer_lib_ff") > 0) {
                                        ShareManager.handleReferralAttributes(attributes);
                                    }
                                } else {
                                    CounterClient.count(TrackingStrings.INSTALL_REFERRER_LIB, TrackingStrings.NO_CODE_DECODED);
                                }

                                // The click and install-begin timestamps, in seconds, are counted
                                // whether or not a code was decoded.
                                final long clickStamp = referrerDetails.getReferrerClickTimestampSeconds();
                                final long installStamp = referrerDetails.getInstallBeginTimestampSeconds();
                                CounterClient.count(TrackingStrings.INSTALL_REFERRER_LIB.value(), TrackingStrings.TIMING.value(), Long.toString(clickStamp), Long.toString(installStamp));
                            }
                            catch(Exception e) {
                                CounterClient.count(TrackingStrings.INSTALL_REFERRER_LIB.value(),
                                    TrackingStrings.ERROR.value(), e.getMessage(), e.getClass().getSimpleName());
                            }
                            // Placed after the try/catch so it runs whether or not reading the
                            // referrer threw.
                            client.endConnection();
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            CounterClient.count(TrackingStrings.INSTALL_REFERRER_LIB, TrackingStrings.FEATURE_NOT_SUPPORTED);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            CounterClient.count(TrackingStrings.INSTALL_REFERRER_LIB, TrackingStrings.SERVICE_UNAVAILABLE);
                            break;
                        // Any other response code is ignored without a count.
                        default:
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // A disconnect is only counted; nothing here reconnects.
                    CounterClient.count(TrackingStrings.INSTALL_REFERRER_LIB, TrackingStrings.DISCONNECTED);
                }
            });
        }
        catch (Exception e) {
            CounterClient.count(TrackingStrings.INSTALL_REFERRER_LIB.value(), TrackingStrings.ERROR.value(), e.getMessage(), e.getClass().getSimpleName());
        }
    }
}
