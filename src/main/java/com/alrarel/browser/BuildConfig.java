package com.alrarel.browser;

public class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.alrarel.browser";
    public static final int VERSION_CODE = 1214;
    public static final String PARTNER_APK_CAMPAIGN = "no_partner";
    public static final String PARTNER_APK_SOURCE = "no_partner";
    public static final String PARTNER_APK_ADSET = "no_partner";
    public static final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
    public static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static final boolean USE_FABRIC = true;
    public static final boolean USE_THIRD_PARTY_ATTRIBUTION = true;
    public static final boolean DISABLE_SIGNIN = true;
    public static final boolean SEARCH_ENGINE_LOCKED = true;
    public static final String VERSION_DISPLAY_STRING = "0.13 (1214)";
}
