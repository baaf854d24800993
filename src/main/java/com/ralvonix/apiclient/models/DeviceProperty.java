/*
 * Fixed set of device properties, each pairing a property name with a value captured once when the
 * enum class initializes. Values come from Build constants or from android.os.SystemProperties,
 * read by reflection. NONE has an empty name and a null value.
 */
package com.ralvonix.apiclient.models;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public enum DeviceProperty {
    NONE("", null),
    FINGERPRINT("fingerprint", Build.FINGERPRINT),
    MODEL("model", Build.MODEL),
    DEVICE("device", Build.DEVICE),
    PRODUCT("product", Build.PRODUCT),
    DISPLAY("display", Build.DISPLAY),
    /**
     * These values come from the reflective lookup, so a failed lookup leaves an empty string.
     */
    KERNEL("ro.kernel.qemu", getSystemProperty("ro.kernel.qemu")),
    SECURE("ro.secure", getSystemProperty("ro.secure"));

    private static final String TAG = DeviceProperty.class.getSimpleName();
    private String propertyName;
    private String value;

    DeviceProperty(String propertyName, String value) {
        this.propertyName = propertyName;
        this.value = value;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getValue() {
        return value;
    }

    /**
     * Looks up SystemProperties.get(String) by reflection and invokes it with the property name.
     * Each of the four reflective exceptions caught here is logged and yields an empty string.
     */
    protected static String getSystemProperty(String propName) {
        String value = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            value = (String) get.invoke(systemProperties, propName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return value;
    }
}
