/*
 * Builds the shopping page URL, adding the device id, instance id and a fixed app version as query
 * parameters.
 */
package com.alrarel.browser.utilities;

public class ShoppingHelper {
    private static final String SHOPPING_WEBSITE = "https://shopping.example/";

    public static String getAlraRelShoppingURL() {
        return SHOPPING_WEBSITE + "?hardware_id=" + DeviceIdHelper.getDeviceId()
                + "&instance_id=" + InstanceIDHelper.getInstanceID()
                + "&app_version=1199";
    }
}
