package com.appnext.appnextsdk.API.mediation.MoPub;

public final class R {
    private static boolean sResourcesDidLoad;

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130771972, 2130771973, 2130771974};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = new int[]{2130771990, 2130771991, 2130771992};
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int[] SignInButton;
        public static final int SignInButton_scopeUris = 2;

        static {
            RecyclerView = new int[]{16842948, 16842993, 2130771968, 2130771969, 2130771970, 2130771971};
            SignInButton = new int[]{2130771993, 2130771994, 2130771995};
        }
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131623936;
    }

    public static final class string {
        public static final int accept = 2131428339;
        public static final int cast_notification_connected_message = 2131429147;
        public static final int cast_notification_connecting_message = 2131429148;
        public static final int cast_notification_disconnect = 2131429149;
        public static final int common_google_play_services_enable_button = 2131428323;
        public static final int common_google_play_services_enable_text = 2131428324;
        public static final int common_google_play_services_enable_title = 2131428325;
        public static final int common_google_play_services_install_button = 2131428326;
        public static final int common_google_play_services_install_text = 2131428327;
        public static final int common_google_play_services_install_title = 2131428328;
        public static final int common_google_play_services_notification_ticker = 2131428329;
        public static final int common_google_play_services_unknown_issue = 2131427328;
        public static final int common_google_play_services_unsupported_text = 2131428330;
        public static final int common_google_play_services_update_button = 2131428331;
        public static final int common_google_play_services_update_text = 2131428332;
        public static final int common_google_play_services_update_title = 2131428333;
        public static final int common_google_play_services_updating_text = 2131428334;
        public static final int common_google_play_services_wear_update_text = 2131428335;
        public static final int common_open_on_phone = 2131428336;
        public static final int common_signin_button_text = 2131428337;
        public static final int common_signin_button_text_long = 2131428338;
        public static final int create_calendar_message = 2131428340;
        public static final int create_calendar_title = 2131428341;
        public static final int debug_menu_ad_information = 2131428342;
        public static final int debug_menu_creative_preview = 2131428343;
        public static final int debug_menu_title = 2131428344;
        public static final int debug_menu_troubleshooting = 2131428345;
        public static final int decline = 2131428346;
        public static final int status_bar_notification_info_overflow = 2131428907;
        public static final int store_picture_message = 2131428347;
        public static final int store_picture_title = 2131428348;
    }

    public static final class layout {
        public static final int notification_action = 2130968911;
        public static final int notification_action_tombstone = 2130968912;
        public static final int notification_media_action = 2130968913;
        public static final int notification_media_cancel_action = 2130968914;
        public static final int notification_template_big_media = 2130968916;
        public static final int notification_template_big_media_custom = 2130968917;
        public static final int notification_template_big_media_narrow = 2130968918;
        public static final int notification_template_big_media_narrow_custom = 2130968919;
        public static final int notification_template_custom_big = 2130968920;
        public static final int notification_template_icon_group = 2130968921;
        public static final int notification_template_lines_media = 2130968922;
        public static final int notification_template_media = 2130968923;
        public static final int notification_template_media_custom = 2130968924;
        public static final int notification_template_part_chronometer = 2130968925;
        public static final int notification_template_part_time = 2130968926;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361795;
        public static final int google_play_services_version = 2131361792;
        public static final int status_bar_notification_info_maxnum = 2131361796;
    }

    public static final class id {
        public static final int action0 = 2131559635;
        public static final int action_container = 2131559632;
        public static final int action_divider = 2131559644;
        public static final int action_image = 2131559633;
        public static final int action_text = 2131559634;
        public static final int actions = 2131559652;
        public static final int adjust_height = 2131558508;
        public static final int adjust_width = 2131558509;
        public static final int auto = 2131558514;
        public static final int button = 2131558582;
        public static final int cancel_action = 2131559636;
        public static final int cast_notification_id = 2131558501;
        public static final int center = 2131558522;
        public static final int chronometer = 2131559648;
        public static final int dark = 2131558515;
        public static final int end_padder = 2131559657;
        public static final int fill = 2131558528;
        public static final int icon = 2131558597;
        public static final int icon_group = 2131559653;
        public static final int icon_only = 2131558511;
        public static final int icon_view = 2131559124;
        public static final int info = 2131559649;
        public static final int item_touch_helper_previous_elevation = 2131558400;
        public static final int light = 2131558516;
        public static final int line1 = 2131559654;
        public static final int line3 = 2131559656;
        public static final int media_actions = 2131559643;
        public static final int none = 2131558510;
        public static final int normal = 2131558545;
        public static final int notification_background = 2131559651;
        public static final int notification_main_column = 2131559646;
        public static final int notification_main_column_container = 2131559645;
        public static final int radio = 2131558615;
        public static final int right_icon = 2131559650;
        public static final int right_side = 2131559647;
        public static final int seek_bar = 2131558894;
        public static final int standard = 2131558512;
        public static final int status_bar_latest_event_content = 2131559642;
        public static final int text = 2131558744;
        public static final int text2 = 2131559655;
        public static final int time = 2131559438;
        public static final int title = 2131558598;
        public static final int toolbar = 2131558713;
        public static final int url = 2131559789;
        public static final int wide = 2131558513;
        public static final int wrap_content = 2131558559;
    }

    public static final class drawable {
        public static final int apnxt_na_i_icon = 2130837618;
        public static final int apnxt_na_mute = 2130837619;
        public static final int apnxt_na_pause = 2130837620;
        public static final int apnxt_na_play = 2130837621;
        public static final int apnxt_na_unmute = 2130837622;
        public static final int cast_ic_notification_0 = 2130837728;
        public static final int cast_ic_notification_1 = 2130837729;
        public static final int cast_ic_notification_2 = 2130837730;
        public static final int cast_ic_notification_connecting = 2130837731;
        public static final int cast_ic_notification_on = 2130837732;
        public static final int common_full_open_on_phone = 2130837777;
        public static final int common_google_signin_btn_icon_dark = 2130837778;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837779;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837780;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837781;
        public static final int common_google_signin_btn_icon_disabled = 2130837782;
        public static final int common_google_signin_btn_icon_light = 2130837783;
        public static final int common_google_signin_btn_icon_light_focused = 2130837784;
        public static final int common_google_signin_btn_icon_light_normal = 2130837785;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837786;
        public static final int common_google_signin_btn_text_dark = 2130837787;
        public static final int common_google_signin_btn_text_dark_focused = 2130837788;
        public static final int common_google_signin_btn_text_dark_normal = 2130837789;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837790;
        public static final int common_google_signin_btn_text_disabled = 2130837791;
        public static final int common_google_signin_btn_text_light = 2130837792;
        public static final int common_google_signin_btn_text_light_focused = 2130837793;
        public static final int common_google_signin_btn_text_light_normal = 2130837794;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837795;
        public static final int googleg_disabled_color_18 = 2130837857;
        public static final int googleg_standard_color_18 = 2130837858;
        public static final int notification_action_background = 2130838468;
        public static final int notification_bg = 2130838469;
        public static final int notification_bg_low = 2130838470;
        public static final int notification_bg_low_normal = 2130838471;
        public static final int notification_bg_low_pressed = 2130838472;
        public static final int notification_bg_normal = 2130838473;
        public static final int notification_bg_normal_pressed = 2130838474;
        public static final int notification_icon_background = 2130838475;
        public static final int notification_tile_bg = 2130838476;
        public static final int notify_panel_notification_icon_bg = 2130838477;
        public static final int notification_template_icon_bg = 2130838598;
        public static final int notification_template_icon_low_bg = 2130838599;
    }

	public static final class dimen {
		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131492864;
		public static final int item_touch_helper_swipe_escape_max_velocity = 2131492865;
		public static final int item_touch_helper_swipe_escape_velocity = 2131492866;
		public static final int notification_action_icon_size = 2131492964;
		public static final int notification_action_text_size = 2131492965;
		public static final int notification_big_circle_margin = 2131492966;
		public static final int notification_content_margin_start = 2131492897;
		public static final int notification_large_icon_height = 2131492967;
		public static final int notification_large_icon_width = 2131492968;
		public static final int notification_main_column_padding_top = 2131492898;
		public static final int notification_media_narrow_margin = 2131492899;
		public static final int notification_right_icon_size = 2131492969;
		public static final int notification_right_side_padding_top = 2131492895;
		public static final int notification_small_icon_background_padding = 2131492970;
		public static final int notification_small_icon_size_as_large = 2131492971;
		public static final int notification_subtext_size = 2131492972;
		public static final int notification_top_pad = 2131492973;
		public static final int notification_top_pad_large_text = 2131492974;
	}

	public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131755437;
        public static final int common_google_signin_btn_text_dark_default = 2131755008;
        public static final int common_google_signin_btn_text_dark_disabled = 2131755009;
        public static final int common_google_signin_btn_text_dark_focused = 2131755010;
        public static final int common_google_signin_btn_text_dark_pressed = 2131755011;
        public static final int common_google_signin_btn_text_light = 2131755438;
        public static final int common_google_signin_btn_text_light_default = 2131755012;
        public static final int common_google_signin_btn_text_light_disabled = 2131755013;
        public static final int common_google_signin_btn_text_light_focused = 2131755014;
        public static final int common_google_signin_btn_text_light_pressed = 2131755015;
        public static final int common_google_signin_btn_tint = 2131755439;
        public static final int notification_action_color_filter = 2131755025;
        public static final int notification_icon_bg_color = 2131755064;
        public static final int notification_material_background_media_default_color = 2131755065;
        public static final int primary_text_default_material_dark = 2131755070;
        public static final int ripple_material_light = 2131755075;
        public static final int secondary_text_default_material_dark = 2131755076;
        public static final int secondary_text_default_material_light = 2131755077;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131820544;
    }

	public static final class attr {
		public static final int adSize = 2130771972;
		public static final int adSizes = 2130771973;
		public static final int adUnitId = 2130771974;
		public static final int buttonSize = 2130771993;
		public static final int circleCrop = 2130771992;
		public static final int colorScheme = 2130771994;
		public static final int imageAspectRatio = 2130771991;
		public static final int imageAspectRatioAdjust = 2130771990;
		public static final int layoutManager = 2130771968;
		public static final int reverseLayout = 2130771970;
		public static final int scopeUris = 2130771995;
		public static final int spanCount = 2130771969;
		public static final int stackFromEnd = 2130771971;
	}

}
