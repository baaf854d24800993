package com.alrarel.browser.utilities;

import android.annotation.SuppressLint;
import android.provider.Settings;

import com.alrarel.browser.managers.PreferencesManager;

import java.util.UUID;

import org.chromium.base.ContextUtils;

/**
 * The hardware id the browser API knows this device by.
 */
public class DeviceIdHelper {

    /**
     * Taken once from ANDROID_ID (a random id when the device has none) and kept in preferences,
     * so it stays the same for the install.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId() {
        String deviceId = PreferencesManager.getDeviceId();
        if (StringUtils.isBlank(deviceId)) {
            deviceId = Settings.Secure.getString(
                    ContextUtils.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (StringUtils.isBlank(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            PreferencesManager.setDeviceId(deviceId);
        }
        return deviceId;
    }
}
