package com.appnext.core;

public final class R {

    private static boolean sResourcesDidLoad;


    public static final class attr {
        public static final int adSize = 2130771972;
        public static final int adSizes = 2130771973;
        public static final int adUnitId = 2130771974;
        public static final int buttonSize = 2130771993;
        public static final int circleCrop = 2130771992;
        public static final int colorScheme = 2130771994;
        public static final int imageAspectRatio = 2130771991;
        public static final int imageAspectRatioAdjust = 2130771990;
        public static final int scopeUris = 2130771995;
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
    }


    public static final class drawable {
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
    }


    public static final class id {
        public static final int adjust_height = 2131558508;
        public static final int adjust_width = 2131558509;
        public static final int auto = 2131558514;
        public static final int button = 2131558582;
        public static final int cast_notification_id = 2131558501;
        public static final int center = 2131558522;
        public static final int dark = 2131558515;
        public static final int icon_only = 2131558511;
        public static final int icon_view = 2131559124;
        public static final int light = 2131558516;
        public static final int none = 2131558510;
        public static final int normal = 2131558545;
        public static final int radio = 2131558615;
        public static final int seek_bar = 2131558894;
        public static final int standard = 2131558512;
        public static final int text = 2131558744;
        public static final int text2 = 2131559655;
        public static final int toolbar = 2131558713;
        public static final int url = 2131559789;
        public static final int wide = 2131558513;
        public static final int wrap_content = 2131558559;
    }


    public static final class integer {
        public static final int google_play_services_version = 2131361792;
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
        public static final int store_picture_message = 2131428347;
        public static final int store_picture_title = 2131428348;
    }


    public static final class style {
        public static final int Theme_IAPTheme = 2131623936;
    }


    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = {
                2130771972,
                2130771973,
                2130771974
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = {
                2130771990,
                2130771991,
                2130771992
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = {
                2130771993,
                2130771994,
                2130771995
        };
    }
}
