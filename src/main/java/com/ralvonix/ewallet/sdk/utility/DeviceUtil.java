/*
 * Supplies device identifiers: the Android ID, an install ID kept in shared preferences, the
 * advertising ID and the build serial. getInstallId reads the stored ID and only generates and
 * saves a new one when none is stored, so later calls return the same value. fetchAdvertisingId
 * runs the Play services lookup on a background thread, then hands the result and the given
 * hostInstanceId to the callback on the main thread.
 */
package com.ralvonix.ewallet.sdk.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings.Secure;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class DeviceUtil {
    public static final String TAG = DeviceUtil.class.getSimpleName();

    public interface AdvertisingIdCallback {
        void advertisingIdCallback(String advertisingId, String hostInstanceId);
    }

    public static String getAndroidId(final Context context) {
        @SuppressLint("HardwareIds")
        String id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        // A null lookup result is turned into an empty string, so callers never receive null.
        return id != null ? id : "";
    }

    public static String getInstallId(final Context context) {
        String installId = loadInstallId(context);
        // Null means nothing is stored yet under the key that saveInstallId and loadInstallId
        // share.
        if (installId == null) {
            installId = generateInstallId();
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // following load in this process already sees the new ID.
            saveInstallId(context, installId);
        }
        return installId;
    }

    public static void fetchAdvertisingId(final Context context,
                                          final String hostInstanceId,
                                          final AdvertisingIdCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String advertisingId = "";
                try {
                    AdvertisingIdClient.Info advertisingIdInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (advertisingIdInfo != null) {
                        advertisingId = advertisingIdInfo.getId();
                        if (advertisingId == null) {
                            advertisingId = ""; // belt-and-suspenders
                        }
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Each failure type is reported as its own fixed code, so the callback can
                    // tell a failure apart from an empty ID.
                    advertisingId = "GAID_GPSNA";
                } catch (GooglePlayServicesRepairableException e) {
                    advertisingId = "GAID_GPSR";
                } catch (IOException e) {
                    advertisingId = "GAID_GPSU";
                }
                return advertisingId; // "" if no id is available, an error code on failure
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // hostInstanceId is not used by the lookup; it is passed through unchanged so the
                // callback receives it with the result.
                callback.advertisingIdCallback(advertisingId, hostInstanceId);
            }
        }.execute();
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    private static void saveInstallId(final Context context,
                                      final String installId) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        preferences.edit().putString("com.ralvonix.ewallet.sdk.INSTALL_ID", installId).apply();
    }

    private static String loadInstallId(final Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        return preferences.getString("com.ralvonix.ewallet.sdk.INSTALL_ID", null);
    }

    private static String generateInstallId() {
        UUID uuid = UUID.randomUUID();
        long mostSignificant = uuid.getMostSignificantBits();
        long leastSignificant = uuid.getLeastSignificantBits();
        byte[] bytes = new byte[16];
        for (int i = 0; i < 8; i++) {
            // The shift runs from 56 at i = 0 down to 0 at i = 7, so byte 0 holds the highest byte
            // of mostSignificant.
            bytes[i] = (byte)(mostSignificant >>> (7 - i) * 8);
        }
        // Long shift counts use only their low six bits. At i = 8, (7 - i) * 8 = -8 acts as 56,
        // and at i = 15, -64 acts as 0. So leastSignificant fills bytes 8..15 in the same order as
        // mostSignificant fills 0..7.
        for (int i = 8; i < 16; i++) {
            bytes[i] = (byte)(leastSignificant >>> (7 - i) * 8);
        }
        // 16 bytes encode to 24 Base64 characters, ending in two padding characters; NO_WRAP keeps
        // a line break out of the stored ID.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
