/*
 * Defines string keys for saved settings, counters, timestamps, ad data and referral data, grouped
 * by feature under line comments. The class holds only public static final String constants and no
 * methods, so it keeps no state and needs no call order. Each key is a compile-time constant,
 * which Java copies into every class that uses it, so changing a string takes effect only where
 * those classes are recompiled. The Java name and the string often differ, and only the string
 * decides which entry is meant.
 */
package com.alrarel.browser.constants;

/**
 * Declares no constructor, so Java supplies a public no-argument one; instances can be created but
 * carry nothing, since every member is static.
 */
public class SharedPreferenceKeys {
  // Adblock
  public static final String AD_BLOCKER_ENABLED = "ad_blocker_enabled";

  public static final String LAST_ADBLOCK_WHITELIST_UPDATE = "last_adblock_whitelist_update";

  // App Behavior
  public static final String APP_INSTALL_HAS_CRASHED = "app_install_has_crashed";
  public static final String APP_INSTALL_LAST_CRASHING_THROWABLE =
      "app_install_last_crashing_throwable";
  // ID's
  public static final String GOOGLE_ADVERTISING_ID = "gaid";
  /**
   * The stored string is the short af_user_id, as gaid is just above, so a text search for these
   * keys must use the strings rather than the constant names.
   */
  public static final String APPSFLYER_USER_ID = "af_user_id";
  public static final String GOOGLE_AD_ID_REPORTED_FORMATTED =
      "google_ad_id_reported_formatted";

  public static final String SESSION_TOKEN = "session_token";
  public static final String BROWSER_USER_ID = "browser_user_id";
  public static final String DEVICE_ID = "device_id";
  public static final String INSTANCE_ID = "instance_id";

  // DAU Specific Counters
  public static final String DAU_DAY_FOR_REFERRAL_INCREASE_CALLOUT =
      "dau_day_for_referral_increase_callout";
  /**
   * Differs from DAU_DAY_FOR_REFERRAL_INCREASE_CALLOUT only by the last_ prefix in both name and
   * string, so the two are separate keys and easy to swap by mistake.
   */
  public static final String LAST_DAU_DAY_FOR_REFERRAL_INCREASE_CALLOUT =
      "last_dau_day_for_referral_increase_callout";
  /**
   * The string last_referral_value_seen shares little wording with the constant name, so it has to
   * be matched by value when tracing where this key is used.
   */
  public static final String LATEST_CHECKED_FOR_INCREASE_REFERRAL_VALUE =
      "last_referral_value_seen";
  /**
   * Singular day here against plural days in the next key: these are two separate entries with
   * similar names.
   */
  public static final String LAST_DAU_DAY_FOR_REFERRAL_CALLOUT =
      "last_dau_day_for_referral_callout";
  public static final String DAU_DAYS_FOR_REFERRAL_CALLOUT =
      "dau_days_for_referral_callout";
  public static final String SHOULD_SHOW_CHUNKY_DIALOG =
      "should_show_chunky_dialog";
  /**
   * The string ends at _for_default and drops the browser word that the constant name carries.
   */
  public static final String LAST_DAU_DAY_FOR_DEFAULT_BROWSER =
      "last_dau_day_for_default";
  /**
   * Stored as dau_days_to_prompt, which is shorter than the constant name.
   */
  public static final String DAU_DAYS_UNTIL_DEFAULT_PROMPT = "dau_days_to_prompt";
  public static final String HAS_SEEN_DEFAULT_BROWSER_D3 = "has_seen_default_browser_d3";

  // Counters
  public static final String LAST_SELECTED_TOPUP_NUMBER = "last_selected_topup_number";
  public static final String LAST_LOGIN_NUMBER = "last_login_number";
  public static final String RETURNING_USER = "returning_user";
  public static final String DIRECT_CPI_BANNER_SHOWN_AT = "direct_cpi_banner_shown_at";
  // user demographic related fields
  public static final String USER_PROFILE_DATE_OF_BIRTH = "user_profile_date_of_birth";
  public static final String USER_PROFILE_GENDER = "user_profile_gender";
  // Segments
  public static final String BEHAVIORAL_SEGMENTS_V2 = "behavioral_segments_v2";
  public static final String DECLARED_SEGMENTS = "declared_segments";
  // Install
  public static final String INSTALL_SOURCE = "INSTALL_SOURCE";

  // Experiments
  public static final String EXPERIMENTS_LAST_UPDATED = "experiments_last_updated";
  /**
   * Unlike the other entries, this value ends in a colon, so any string built by appending to it,
   * such as experiment:abc, cannot equal experiments_last_updated, which has an s where this has
   * the colon.
   */
  public static final String EXPERIMENT_PREFIX = "experiment:";

  // Newtab Synchronization
  public static final String HAS_ADDED_SHORTCUT = "has_added_shortcut";
  public static final String SHORTCUTS_INITIALIZED = "shortcuts_initialized";
  public static final String HAS_TRACKED_HOMEPAGE_SCROLL = "has_tracked_homepage_scroll";

  // Timestamps
  public static final String AF_INSTALL_TRACK_SUCCESS = "af_install_track_success";
  public static final String BOOSTED_REWARDS_LAST_CHECK_TIMESTAMP =
      "boosted_rewards_last_check_timestamp";
  /**
   * This is one of four upper-case values, with INSTALL_SOURCE, TRACK_DEVICE_HASH and
   * TRACK_NETWORK_HASH; string comparison is case-sensitive, so a lower-case spelling would name a
   * different key.
   */
  public static final String BROWSING_EVENT_LAST_FLUSH = "BROWSING_EVENT_LAST_FLUSH";
  public static final String DIRECT_CPI_LIST_LAST_UPDATED_AT =
      "direct_cpi_list_last_updated_at";
  public static final String AD_CONFIG_LAST_UPDATED = "ad_config_last_updated";
  public static final String CREATED_ON = "created_on";
  public static final String POPULAR_SITES = "popular_sites";
  public static final String LAST_POPULAR_SITES_REQUEST = "last_popular_sites_request";
  public static final String POPULAR_VIDEOS = "popular_videos";
  public static final String POPULAR_VIDEOS_LAST_UPDATED = "popular_videos_last_updated";
  public static final String DIRECT_CPI_BANNER_INDEX = "direct_cpi_banner_index";
  public static final String LAST_DEVICE_LANGUAGE = "last_device_language";
  /**
   * The string device_language_counter_timing lacks the last_ prefix that the constant name starts
   * with.
   */
  public static final String LAST_DEVICE_LANGUAGE_COUNTER_TIMING = "device_language_counter_timing";
  /**
   * Stored as last_reported_version, without the app_ word.
   */
  public static final String LAST_REPORTED_APP_VERSION = "last_reported_version";
  public static final String LAST_FOREGROUND_END_TIME = "last_foreground_end_time";
  public static final String LAST_FOREGROUND_SESSION_ID = "last_foreground_session_id";
  public static final String LAST_DAY_SEEN_IN_APP = "last_day_seen_in_app";
  /**
   * The string says saved where the constant name says report day, yet both wordings refer to this
   * one key.
   */
  public static final String LAST_DEVICE_APPS_REPORT_DAY = "last_device_apps_saved";

  // GCM Specific Prefs
  public static final String GCM_TOKEN_SYNCED_SUCCESSFULLY = "gcm_token_synced_successfully";

  // Browse Data
  public static final String CONTENT_SNAPSHOT = "content_snapshot";

  // Direct CPI
  public static final String DIRECT_CPI_HOMESCREEN_LAST_SHOWN_INDEX =
      "direct_cpi_homescreen_last_shown_index";
  public static final String DIRECT_CPI_INTERSTITIAL_LAST_SHOWN_INDEX =
      "direct_cpi_interstitial_last_shown_index";
  // Language Selection
  public static final String CONTENT_LANGUAGE_SELECTION_INDEX =
      "content_language_selection_index";
  // Misc

  public static final String HAS_USER_TOPPED_UP = "has_user_topped_up";
  public static final String HAS_CLOSED_POINTS_EARNED_BURST =
      "has_closed_points_earned_burst";
  public static final String HAS_SEEN_WELCOME_MODAL =
      "has_seen_welcome_modal";
  public static final String HAS_SEEN_POINTS_EARNED_BURST =
      "has_seen_points_earned_burst";
  public static final String HAS_SEEN_CONVERT_READY_BURST =
      "has_seen_convert_ready_burst";
  /**
   * Current points, pending points and their update time are three independent keys; nothing here
   * ties them together, so keeping them consistent rests with the code that writes them.
   */
  public static final String CURRENT_POINTS = "current_points";
  public static final String PENDING_POINTS = "pending_points";
  public static final String POINTS_UPDATED_AT = "points_updated_at";
  public static final String HAS_RATED = "has_rated";
  public static final String LAST_ASKED_FOR_RATING = "last_asked_for_rating";

  // Interstitial Ad Settings
  public static final String PAGES_BETWEEN_INTERSTITIAL_ADS =
      "pages_between_interstitial_ads";
  /**
   * Paired by name with PAGES_BETWEEN_INTERSTITIAL_ADS above, yet a separate key, so each one is
   * read and written on its own.
   */
  public static final String PAGES_SINCE_INTERSTITIAL_AD =
      "pages_since_interstitial_ad";
  public static final String INTERSTITIAL_COOL_DOWN_SECONDS =
      "interstitial_cool_down_seconds";
  public static final String INTERSTITIAL_ADS_SINCE_DIRECT_CPI =
      "interstitial_ads_since_direct_cpi";

  // Pageload Ads
  public static final String PAGELOAD_AD_COOLDOWN_TIMER_STARTED_AT =
      "pageload_ad_cooldown_timer_started_at";
  public static final String PAGELOAD_DAYS_TIL_NEXT_CREDIT =
      "pageload_days_til_next_credit";
  public static final String PAGELOAD_POINTS_SNACKBAR_LAST_SHOWN_DATE =
      "pageload_points_snackbar_last_shown_date";
  public static final String PAGELOAD_LIMIT_REACHED_FOR_DAY =
      "pageload_limit_reached_for_day";
  public static final String TIME_IN_SECONDS_SINCE_PAGELOAD_AD_RECORDED =
      "time_in_seconds_since_pageload_ad_recorded";
  /**
   * Shares the points_per_ start with POINTS_PER_UNIT_OF_CURRENCY further down but is a separate
   * key.
   */
  public static final String POINTS_PER_MINIMUM_DISBURSEMENT =
      "points_per_minimum_disbursement";
  public static final String PAGELOADS_BEFORE = "pageloads_before";
  // Referrals
  public static final String REFERRAL_CODE = "referral_code";
  public static final String HAS_PRESSED_SHARE_WITH_FRIEND = "has_pressed_share_with_friend";
  public static final String REFERRAL_REGISTERED_COUNT =
      "referral_registered_count";
  public static final String REFERRAL_COMPLETED_COUNT =
      "referral_completed_count";
  public static final String REFERRAL_ACTIVATION_LIMIT_REACHED_FOR_DAY = "referral_activation_limit_reached_for_day";
  public static final String REFERREE_POINTS_NEEDED = "referree_points_needed";
  public static final String REFERREE_DAYS_NEEDED = "referree_days_needed";
  public static final String REFERREE_VALUE = "referree_value";
  /**
   * The stored string carries a _v2 suffix that the constant name does not show, so a plain
   * referral_value string would be a different key.
   */
  public static final String REFERRAL_VALUE = "referral_value_v2";
  public static final String REFERRAL_STYLE = "referral_style";
  /**
   * The string spells referal with one r while the constant name spells REFERRAL; the string must
   * be kept exactly as written to reach the same entry.
   */
  public static final String REFERRAL_LINKS_REFRESH_THRESHOLD = "referal_links_refresh_threshold";
  public static final String IS_REFERRAL_COMPLETE_SNACKBAR_PENDING = "is_referral_complete_snackbar_pending";
  public static final String IS_REDESIGN_NATIVE = "is_redesign_native";
  // Profile Fields
  public static final String USER_ID = "user_id";
  public static final String CLOSED_OR_COMPLETED_TUTORIAL =
      "closed_or_completed_tutorial";

  // Minimum Supported App Version
  public static final String MINIMUM_SUPPORTED_APP_VERSION = "minimum_supported_app_version";

  // Minimum Suggested App Version
  public static final String MINIMUM_SUGGESTED_APP_VERSION = "minimum_suggested_app_version";
  /**
   * The _local suffix keeps this apart from MINIMUM_SUGGESTED_APP_VERSION_DESC on the next line,
   * so the two hold separate values.
   */
  public static final String MINIMUM_SUGGESTED_APP_VERSION_DESC_LOCAL = "minimum_suggested_app_version_desc_local";
  public static final String MINIMUM_SUGGESTED_APP_VERSION_DESC = "minimum_suggested_app_version_desc";
  public static final String MINIMUM_VERSION_NUDGE_LAST_SHOWN = "minimum_version_nudge_last_shown";

  // Disbursements
  public static final String HAS_SEEN_DISBURSMENT_DEFAULT_PROMPT =
      "has_seen_disbursement_prompt";
  public static final String HAS_SEEN_BALANCE_CONVERTED_DIALOG =
      "has_seen_balance_converted_dialog";
  public static final String UNIQUE_DAYS_SEEN_IN_APP = "unique_days_seen_in_app";
  public static final String STREAK_PROGRESS_MODAL_LAST_SHOWN_DAY = "streak_progress_modal_last_shown_day";
  /**
   * Adds _value to the previous key's string, giving a second, separate entry.
   */
  public static final String STREAK_PROGRESS_MODAL_LAST_SHOWN_DAY_VALUE = "streak_progress_modal_last_shown_day_value";
  // Instance Information
  public static final String USER_TAKEN_ANY_ACTION_TRACKING = "user_taken_any_action_tracking";
  // Track Device Hash
  public static final String TRACK_DEVICE_HASH = "TRACK_DEVICE_HASH";
  // Track Network Hash
  public static final String TRACK_NETWORK_HASH = "TRACK_NETWORK_HASH";
  // EWallet
  public static final String IS_EWALLET_EMIGREE = "is_ewallet_emigree";
  public static final String EWALLET_SOCIAL_PROOF_CLOSED ="ewallet_social_proof_closed";

  // Referrer install data
  public static final String REFERRAL_SOURCE_FROM_REFERRER = "referral_source_from_referrer";
  public static final String REFERRAL_EVENT_FROM_REFERRER = "referral_event_from_referrer";
  public static final String REFERRAL_CODE_FROM_REFERRER = "referral_code_from_referrer";
  /**
   * The constant name ends REFERERR while the string ends referrer, spelled like the neighbouring
   * keys; lookups follow the string.
   */
  public static final String REFERRAL_REFERRED_USER_TRACKING_CODE_FROM_REFERERR = "referral_referred_user_tracking_code_from_referrer";
  public static final String REFERRAL_CODE_INSTANCE_ID_FROM_REFERRER = "referral_code_instance_id_from_referrer";

  // Popup Ad Placements
  public static final String HOMEPAGE_AD_PLACEMENT_1_WEIGHTS =
      "homepage_ad_placement_1_weights";
  /**
   * Placements 1 to 3 each have a _weights key and a _class_names key, and only the number inside
   * the strings links a weights key to its class-names key.
   */
  public static final String HOMEPAGE_AD_PLACEMENT_1_CLASS_NAMES =
      "homepage_ad_placement_1_class_names";

  public static final String HOMEPAGE_AD_PLACEMENT_2_WEIGHTS =
      "homepage_ad_placement_2_weights";
  public static final String HOMEPAGE_AD_PLACEMENT_2_CLASS_NAMES =
      "homepage_ad_placement_2_class_names";
  public static final String HOMEPAGE_AD_PLACEMENT_3_WEIGHTS =
      "homepage_ad_placement_3_weights";
  public static final String HOMEPAGE_AD_PLACEMENT_3_CLASS_NAMES =
      "homepage_ad_placement_3_class_names";

  // Mopub Placement Ids
  public static final String MOPUB_NATIVE_PLACEMENT_ID =
      "mopub_native_placement_id";
  public static final String MOPUB_BANNER_PLACEMENT_ID =
      "mopub_banner_placement_id";
  public static final String MOPUB_INTERSTITIAL_PLACEMENT_ID =
      "mopub_interstitial_placement_id";

  /**
   * Differs from LAST_DAU_DAY_FOR_REFERRAL_CALLOUT only by shown_, so the two store separate
   * values.
   */
  public static final String LAST_SHOWN_DAU_DAY_FOR_REFERRAL_CALLOUT = "last_shown_dau_day_for_referral_callout";

  // Banner Ads
  public static final String PROGRAMMATIC_ADS_BANNER_IMPRESSIONS =
      "programmatic_ads_banner_impressions";
  /**
   * Separate from PROGRAMMATIC_ADS_BANNER_IMPRESSIONS above; this class stores no link between the
   * two counts.
   */
  public static final String TOTAL_BANNER_IMPRESSIONS =
      "total_banner_impressions";
  public static final String BANNER_PROGRAMMATIC_ADS_RATIO =
      "banner_programmatic_ads_ratio";
  public static final String BANNER_ADSERVER_IMPRESSION_CAP =
      "banner_adserver_impression_cap";
  public static final String BANNER_IMPRESSION_CAP_REACHED =
      "banner_impression_cap_reached";
  public static final String BANNER_IMPRESSION_COUNTERS_LAST_UPDATED =
      "banner_impression_counters_last_updated";

  // Minimum disbursement and display ads
  public static final String MINIMUM_DISBURSEMENT_CURRENCY = "minimum_disbursement_currency";
  public static final String MINIMUM_DISBURSEMENT_AMOUNT = "minimum_disbursement_amount";
  public static final String HAS_NO_DISPLAY_ADS = "has_no_display_ads";

  public static final String POINTS_PER_UNIT_OF_CURRENCY = "points_per_unit_of_currency";

  // Last Points Disbursed
  public static final String HAS_DISBURSED_POINTS = "has_disbursed_points";

  // Promo Code
  public static final String PROMO_CODE_ID = "promo_code_id";
  public static final String PROMO_CODE_PTS_VALUE = "promo_code_pts_value";
  public static final String PROMO_CODE_STATUS = "promo_code_status";

  // Topup history
  public static final String TOPUP_HISTORY_LAST_UPDATED = "topup_history_last_updated";

  public static final String LAST_POINT_BOOST_SYNC = "last_point_boost_sync";
  /**
   * The constant name spells REDEMEED, but the string reads last_redeemed_point_boost_sync.
   */
  public static final String LAST_REDEMEED_POINT_BOOST_SYNC = "last_redeemed_point_boost_sync";

  // DailyHunt
  public static final String DAILYHUNT_FIRST_PAGE_FETCH_TIME = "dailyhunt_first_page_fetch_time";
  /**
   * Stored as last_dailyhunt_sync, without the news word.
   */
  public static final String LAST_DAILYHUNT_NEWS_SYNC = "last_dailyhunt_sync";
  public static final String DAILYHUNT_SNAPSHOT = "dailyhunt_snapshot";

  // Registration
  public static final String REGISTRATION_STATUS = "reg_status";

  public static final String NOTIFICATION_SEARCH_BAR_ENABLED =
      "notification_search_bar_enabled";


  // Keyword Suggestions
  public static final String KEYWORD_SUGGESTIONS = "keyword_suggestions";
	/**
	 * Sits under the keyword suggestions heading, though its string names the IP country before
	 * login.
	 */
	public static final String PRE_LOGIN_IP_COUNTRY = "pre_login_ip_country";

  public static final String QUICKLINK_FOLDERS_FETCH_TIMESTAMP = "quicklink_folders_fetch_timestamp";

  // Ad-Blocker Improvements
  public static final String AD_DEBUG_MODE = "ad_debug_mode";
  public static final String AD_FREE_SITES_LIST_JSON = "ad_free_sites_list_json";

  public static final String WELCOME_MODAL_TYPE="welcome_modal_type";

  public static final String NIGHT_MODE_ENABLED = "night_mode_enabled";
  /**
   * The constant name reads FULLSREEN and the string reads fullscreen_mode; code that refers to
   * the key must use the constant name as spelled.
   */
  public static final String FULLSREEN_MODE = "fullscreen_mode";

  /**
   * These four keys share the search_icon_callout_ start and differ only by their endings:
   * first_checked_at, clicked, shown_at and shown_count.
   */
  public static final String  SEARCH_ICON_CALLOUT_FIRST_CHECKED_AT = "search_icon_callout_first_checked_at";
  public static final String  SEARCH_ICON_CALLOUT_CLICKED = "search_icon_callout_clicked";
  public static final String  SEARCH_ICON_CALLOUT_SHOWN_AT = "search_icon_callout_shown_at";
  public static final String  SEARCH_ICON_CALLOUT_SHOWN_COUNT = "search_icon_callout_shown_count";

}
