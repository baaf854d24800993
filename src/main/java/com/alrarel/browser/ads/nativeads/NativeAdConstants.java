package com.alrarel.browser.ads.nativeads;

/**
 * Changing a value here changes the strings recorded wherever it is passed as location or type to
 * CounterClient.
 */
public class NativeAdConstants {
    public static final String LOCATION_BLENDED_CONTENT = "blended_content";
    public static final String LOCATION_HOMEPAGE_QUICKLINK_FOLDERS = "homepage_quicklink_folders";
    public static final String LOCATION_HOMEPAGE_PREMIUM = "homepage_premium";

    public static final String TYPE_NATIVE_AD_SMALL = "native_ad_small";
    public static final String TYPE_NATIVE_AD_LARGE = "native_ad_large";
    public static final String TYPE_NATIVE_AD_PREMIUM_SMALL = "native_ad_premium_small";
    public static final String TYPE_NATIVE_AD_PREMIUM_LARGE = "native_ad_premium_large";

}
