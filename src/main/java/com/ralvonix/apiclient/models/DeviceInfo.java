/*
 * Snapshot of device facts, gathered once in the constructor from Build constants, secure
 * settings, display metrics, telephony, network interfaces, files whose paths come from string
 * resources, and the data partition. Fields start as empty strings or -1, and these remain when a
 * read is skipped or swallowed. Phone identifiers are read only when the matching runtime
 * permission is granted. getDeviceInfoMap turns the snapshot into a keyed map and adds a summed
 * hash of the fields from deviceTrackingHashCode.
 */
package com.ralvonix.apiclient.models;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container for handling device info constants.
 */

public class DeviceInfo {

    /**
     * osVersion comes from the os.version system property and can be null if that property is
     * unset; the others copy android.os.Build constants.
     */
    private String osVersion = "";
    private String versionRelease = "";
    private String versionSdkInt = "";
    private String device = "";
    private String product = "";
    private String brand = "";
    private String display = "";
    private String hardware = "";
    private String buildId = "";
    private String manufacturer = "";
    private String model = "";
    private String serial = "";
    private String user = "";
    private String host = "";

    /**
     * Display size in pixels and rounded dots per inch.
     */
    private int heightPixels = -1;
    private int widthPixels = -1;
    private int xdpi = -1;
    private int ydpi = -1;

    private String androidId = "";
    /**
     * Filled only when READ_PHONE_STATE is granted; otherwise it stays empty.
     */
    private String deviceId = "";
    /**
     * wlan0 hardware address as colon-separated hex, the fixed default when no wlan0 exists, or
     * empty when wlan0 has no address.
     */
    private String macAddress = "";
    private String deviceSoftwareVersion = "";
    /**
     * Read when either READ_PHONE_STATE or READ_SMS is granted.
     */
    private String lineNumber1 = "";
    /**
     * Name of the telephony phone type constant, for example PHONE_TYPE_GSM.
     */
    private String deviceType = "";
    private String declaredOperatorName = "";
    private String networkOperatorName = "";

    private int cpuCores = -1;
    private int cpuClock = -1;
    private String cpuArch = "";
    private long memory = -1L;
    /**
     * memory and storage are in megabytes.
     */
    private long storage = -1L;

    /**
     * Does all reads synchronously and needs a Context that can supply window, telephony and
     * activity services.
     */
    public DeviceInfo(Context ctx) {
        ContentResolver resolver = ctx.getContentResolver();

        // Get a bunch of fields from android.os.Build
        osVersion = System.getProperty("os.version");
        versionRelease = Build.VERSION.RELEASE;
        versionSdkInt = String.valueOf(Build.VERSION.SDK_INT);
        device = Build.DEVICE;
        product = Build.PRODUCT;
        brand = Build.BRAND;
        display = Build.DISPLAY;
        hardware = Build.HARDWARE;
        buildId = Build.ID;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        serial = Build.SERIAL;
        user = Build.USER;
        host = Build.HOST;

        // Get Android ID
        androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);

        // Get display info
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        heightPixels = metrics.heightPixels;
        widthPixels = metrics.widthPixels;
        // Rounding to the nearest integer: an xdpi of 403.4 becomes 403 and 403.5 becomes 404.
        xdpi = Math.round(metrics.xdpi);
        ydpi = Math.round(metrics.ydpi);

        // Permissions are checked up front so the protected TelephonyManager calls are attempted
        // only when allowed.
        boolean hasReadSmsPermission = hasPermission(ctx, Manifest.permission.READ_SMS);
        boolean hasPhoneStatePermission = hasPermission(ctx, Manifest.permission.READ_PHONE_STATE);

        // Telephony Info
        try {
            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            macAddress = readMacAddress();
            deviceType = phoneTypeName(manager.getPhoneType());
            // Operator names are read without a permission check; getOperatorName later prefers
            // the SIM name.
            declaredOperatorName = manager.getSimOperatorName();
            networkOperatorName = manager.getNetworkOperatorName();
            if (hasPhoneStatePermission) {
                // If any call in this block throws SecurityException, the remaining assignments
                // are skipped and only the fields already set keep their values.
                deviceId = manager.getDeviceId();
                deviceSoftwareVersion = manager.getDeviceSoftwareVersion();
            }
            if (hasPhoneStatePermission || hasReadSmsPermission) {
                lineNumber1 = manager.getLine1Number();
            }
        } catch(SecurityException e) {
            // Don't handle this situation. The fields that could not be read
            // from TelephonyManager keep their defaults.
        }

        // Device Info
        cpuCores = readCpuCores(ctx);
        cpuClock = readCpuClock(ctx);
        cpuArch = readCpuArch();
        // A failure in the memory or storage read is not caught here, so it propagates out of the
        // constructor.
        memory = readTotalMemory(ctx);
        storage = readStorage();
    }

    /**
     * True only when the permission is currently granted to this app.
     */
    private boolean hasPermission(Context ctx, String permission) {
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // prefers the declared operator name, falling back to the network operator name
    public String getOperatorName() {
        // Example: with an empty SIM name and a network name X, this returns X; with both empty it
        // returns an empty string.
        if (!StringUtil.isEmpty(declaredOperatorName)) {
            return declaredOperatorName;
        } else if (!StringUtil.isEmpty(networkOperatorName)) {
            return networkOperatorName;
        } else {
            return "";
        }
    }

    /**
     * Maps TelephonyManager phone type constants to their constant names; any other value yields
     * UNKNOWN.
     */
    private String phoneTypeName(int phoneType) {
        String name = "UNKNOWN";
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                name = "PHONE_TYPE_GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                name = "PHONE_TYPE_CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                name = "PHONE_TYPE_NONE";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                name = "PHONE_TYPE_SIP";
                break;
        }
        return name;
    }

    /**
     * Get Device's MAC address
     *
     * @return MAC address string
     */
    private static String readMacAddress() {
        // default when no wlan0 interface is found
        String value = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only the wlan0 interface is considered, and the loop stops at the first match.
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    // no hardware address available, so return empty
                    if (macBytes== null) {
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte is masked to its unsigned value and written as lowercase hex
                        // without zero padding, so bytes {0x0A, 0xFF} produce a:ff.
                        res1.append(Integer.toHexString(b & 0xFF) + ":");
                    }

                    // Drops the trailing colon; the length check covers an empty address array.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    value = res1.toString();
                    break;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        // Returns the default when no interface matched or when listing the interfaces threw.
        return value;
    }

    @SuppressWarnings("unused")
    public String getOsVersion() {
        return osVersion;
    }

    @SuppressWarnings("unused")
    public String getVersionRelease() {
        return versionRelease;
    }

    /**
     * The SDK level as a string, so 23 becomes "23".
     */
    @SuppressWarnings("unused")
    public String getVersionSDKInt() { return versionSdkInt; }

    @SuppressWarnings("unused")
    public String getDevice() {
        return device;
    }

    @SuppressWarnings("unused")
    public String getProduct() {
        return product;
    }

    @SuppressWarnings("unused")
    public String getBrand() {
        return brand;
    }

    @SuppressWarnings("unused")
    public String getDisplay() {
        return display;
    }

    @SuppressWarnings("unused")
    public String getHardware() {
        return hardware;
    }

    public String getBuildId() { return buildId; }

    @SuppressWarnings("unused")
    public String getManufacturer() {
        return manufacturer;
    }

    @SuppressWarnings("unused")
    public String getModel() {
        return model;
    }

    @SuppressWarnings("unused")
    public String getSerial() { return serial; }

    public String getUser() { return user; }

    public String getHost() { return host; }

    @SuppressWarnings("unused")
    public String getAndroidId() {
        return androidId;
    }

    @SuppressWarnings("unused")
    public String getDeviceId() { return deviceId; }

    @SuppressWarnings("unused")
    public String getMacAddress() { return macAddress; }

    @SuppressWarnings("unused")
    public int getXdpi() { return xdpi; }

    @SuppressWarnings("unused")
    public int getYdpi() { return ydpi; }

    @SuppressWarnings("unused")
    public int getHeightPixels() { return heightPixels; }

    @SuppressWarnings("unused")
    public int getWidthPixels() { return widthPixels; }

    /**
     * Empty unless the phone-state or SMS permission was granted, and null if the telephony
     * service returned no number.
     */
    @SuppressWarnings("unused")
    public String getLineNumber1() { return lineNumber1; }

    /**
     * Builds a fresh map on every call. osVersion, buildId, user, host, lineNumber1 and the
     * operator names are left out, while hash_code is computed from the current fields.
     */
    public Map<String, Object> getDeviceInfoMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("android_version", versionRelease);
        map.put("version_sdk_int", versionSdkInt);
        map.put("device", device);
        map.put("product", product);
        map.put("brand", brand);
        map.put("display", display);
        map.put("hardware", hardware);
        map.put("manufacturer", manufacturer);
        map.put("model", model);
        map.put("serial", serial);
        map.put("android_id", androidId);
        map.put("mac_address", macAddress);
        // Numbers are stored boxed, so consumers see Integer for the display and CPU values and
        // Long for memory and storage.
        map.put("xdpi", xdpi);
        map.put("ydpi", ydpi);
        map.put("height_pixels", heightPixels);
        map.put("width_pixels", widthPixels);
        map.put("device_id", deviceId);
        map.put("device_software_version", deviceSoftwareVersion);
        map.put("device_type", deviceType);
        map.put("cpu_cores", cpuCores);
        map.put("cpu_clock", cpuClock);
        map.put("cpu_arch", cpuArch);
        map.put("memory", memory);
        map.put("storage", storage);
        map.put("hash_code", deviceTrackingHashCode());
        return map;
    }

    /**
     * TargetApi only silences the lint check; MemoryInfo.totalMem exists from Jelly Bean on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private long readTotalMemory(Context ctx) {
        ActivityManager actManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;
        // Integer division by 1024*1024 truncates, so 3,000,000,000 bytes gives 2861 MB.
        return totalMemory / 1048576L; // convert from bytes to megabytes
    }

    /**
     * Read the highest possible and present cpu indices to determine number of cpu cores
     * @return core count.
     */
    private int readCpuCores(Context ctx) {
        // Highest core index seen; the result adds one because indices start at zero.
        int possible = 0;
        try {
            BufferedReader possibleReader = new BufferedReader(new InputStreamReader(new FileInputStream(ctx.getString(R.string.cpu_core_possible_file)), "ascii"));
            String possibleStr = possibleReader.readLine();
            if (!StringUtil.isEmpty(possibleStr)) {
                // Only a range such as 0-7 is parsed, taking the upper bound 7. A single index
                // such as 0 has no dash, leaves possible at 0, and gives one core.
                String[] split = possibleStr.split("-");
                if (split.length > 1) {
                    possible = Integer.parseInt(split[1]);
                }
            }
            possibleReader.close();

            BufferedReader presentReader = new BufferedReader(new InputStreamReader(new FileInputStream(ctx.getString(R.string.cpu_core_present_file)), "ascii"));
            String presentStr = presentReader.readLine();
            if (!StringUtil.isEmpty(presentStr)) {
                String[] split = presentStr.split("-");
                if (split.length > 1) {
                    // The present file can only raise the count, so the larger upper bound wins.
                    // Example: possible 0-7 and present 0-3 gives 8 cores.
                    if (Integer.parseInt(split[1]) > possible) {
                        possible = Integer.parseInt(split[1]);
                    }
                }
            }
            presentReader.close();
        } catch (IOException ex) {
            // the files may not be available
            // don't handle this condition. just keep the value read so far
        }

        return 1 + possible;
    }

    /**
     * Read the maximum possible frequency of the processor.
     *
     * @return cpu clock
     */
    private int readCpuClock(Context ctx) {
        // Stays 0 if the file is missing or its first line is empty.
        int cpuClock = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(ctx.getString(R.string.cpu_clock_file)), "ascii"));
            String coreStr = reader.readLine();
            if (!StringUtil.isEmpty(coreStr)) {
                // The first line must be a plain integer. Other text throws NumberFormatException,
                // which the IOException catch does not handle.
                cpuClock = Integer.parseInt(coreStr);
            }
            reader.close();
        } catch (IOException ex) {
            // the file may not be available
            // don't handle this condition. just leave clock value set to default
        }

        return cpuClock;
    }

    /**
     * Use the os.arch system property to get device CPU architecture
     */
    private String readCpuArch() {
        // Null if the os.arch property is unset.
        return System.getProperty("os.arch");
    }

    /**
     * Use a StatFs object to read the storage information
     * @return storage in megabytes
     */
    private long readStorage() {
        // Measures the total size of the data partition, not its free space.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long blockCount;

        // The long getters exist from API 18. Older releases use the int versions, widened to long
        // before multiplying so the product does not overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getBlockCountLong();
        } else {
            blockSize = (long)stat.getBlockSize();
            blockCount = (long)stat.getBlockCount();
        }

        // Example: 4096-byte blocks times 2,000,000 blocks is 8,192,000,000 bytes, which truncates
        // to 7812 MB.
        return (blockSize * blockCount) / 1048576L; // convert from bytes to megabytes
    }

    /**
     * Sums field hash codes instead of mixing them, so swapping values between fields leaves the
     * result unchanged. buildId, user, host, lineNumber1 and the operator names are not included.
     */
    public int deviceTrackingHashCode() {
        return combineHashCodes(
                osVersion,
                versionRelease,
                versionSdkInt,
                device,
                product,
                brand,
                display,
                hardware,
                manufacturer,
                model,
                serial,
                androidId,
                macAddress,
                xdpi,
                ydpi,
                heightPixels,
                widthPixels,
                deviceId,
                deviceSoftwareVersion,
                deviceType,
                cpuCores,
                cpuClock,
                cpuArch,
                memory,
                storage);
    }

    /**
     * Null arguments, such as an unset system property, add nothing, and int addition wraps on
     * overflow.
     */
    private int combineHashCodes(Object... args) {
        int sum = 0;
        for (Object o : args) {
            if (o != null) {
                sum += o.hashCode();
            }
        }
        return sum;
    }
}
