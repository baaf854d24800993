package com.alrarel.browser.constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the experiments the app reads. An experiment the server leaves out of its answer is
 * stored as variant 0.
 */
public class ExperimentNames {
    private static final String[] ALL_EXPERIMENTS = {
            "ad_networks_profiling_provided",
            "banner_adserver_impression_cap",
            "banner_type_configurable_ratios_ff",
            "beacon_brand_experience_v3",
            "browser_ad_event_reporting",
            "browser_ad_retargeting_v1",
            "browser_avazu_appwall",
            "browser_bing_search_ff",
            "browser_bonus_points_ff",
            "browser_bottom_nav_search",
            "browser_browsing_event_reporting",
            "browser_categorized_quicklinks",
            "browser_collect_demo_data_v2",
            "browser_device_apps_reporting",
            "browser_direct_cpi_home_page_ads_ff",
            "browser_dismiss_banner_ff",
            "browser_enable_manual_referrals_ff",
            "browser_force_bing_locale_ff",
            "browser_fraud_checks_ff",
            "browser_home_screen_shortcut_enabled",
            "browser_interstitial_caching_v2",
            "browser_location_tracking_device",
            "browser_quicklinks_cards",
            "browser_quicklinks_cards_ff",
            "browser_rate_dialog_stars",
            "browser_recaptcha_shutoff_off",
            "browser_recommended_apps_ff",
            "browser_recommended_videos",
            "browser_record_device_info",
            "browser_record_network_info",
            "browser_redesign_available_bonus_section",
            "browser_referral_trigger_2018q3",
            "browser_retargeting_ad_delay",
            "browser_search_event_reporting",
            "browser_send_iab_categories_ff",
            "browser_streaks_redesign",
            "browser_taboola_home_page_v4",
            "browser_topup_pack_reorder",
            "browser_upload_minidumps_ff",
            "browser_url_change_event_reporting",
            "client_macro_substitutor",
            "default_browser_bonus",
            "enable_dailyhunt_view_counters_ff",
            "forced_default_browser",
            "interest_content_v2_ff",
            "keyword_suggestions",
            "native_large_ad_ff",
            "premium_display_ads_ff",
            "premium_large_display_ads_ff",
            "promo_codes_ff",
            "quicklink_folders",
            "redesign_small_wallet_header",
            "reduce_discount_after_first_topup_ff",
            "referral_share_copy_v2",
            "rewarded_video_bonus_points",
            "show_facebook_login_ff",
            "sponsored_content_ff",
            "taboola_premium_content",
            "use_install_referrer_lib_ff",
    };

    /**
     * A new, modifiable set on every call: the caller removes the names it has seen.
     */
    public static Set<String> getAllExperiments() {
        return new HashSet<>(Arrays.asList(ALL_EXPERIMENTS));
    }
}
