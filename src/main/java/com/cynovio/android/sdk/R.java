package com.cynovio.android.sdk;

public final class R {

    private R() {
    }

    public static final class attr {

        public static final int font = 2130837679;
        public static final int fontProviderAuthority = 2130837681;
        public static final int fontProviderCerts = 2130837682;
        public static final int fontProviderFetchStrategy = 2130837683;
        public static final int fontProviderFetchTimeout = 2130837684;
        public static final int fontProviderPackage = 2130837685;
        public static final int fontProviderQuery = 2130837686;
        public static final int fontStyle = 2130837688;
        public static final int fontWeight = 2130837690;

        private attr() {
        }

        public static final int buttonSize = 2130837569;

        public static final int colorScheme = 2130837600;

        public static final int scopeUris = 2130837815;

        public static final int imageAspectRatio = 2130837709;

        public static final int imageAspectRatioAdjust = 2130837710;

        public static final int circleCrop = 2130837584;

    }


    public static final class string {
        public static final int common_google_play_services_updating_text = 2131427462;

        public static final int common_google_play_services_enable_button = 2131427449;
        public static final int common_google_play_services_enable_text = 2131427450;
        public static final int common_google_play_services_enable_title = 2131427451;
        public static final int common_google_play_services_install_button = 2131427452;
        public static final int common_google_play_services_install_text = 2131427453;
        public static final int common_google_play_services_install_title = 2131427454;
        public static final int common_google_play_services_notification_channel_name = 2131427455;
        public static final int common_google_play_services_notification_ticker = 2131427456;
        public static final int common_google_play_services_unknown_issue = 2131427457;
        public static final int common_google_play_services_unsupported_text = 2131427458;
        public static final int common_google_play_services_update_button = 2131427459;
        public static final int common_google_play_services_update_text = 2131427460;
        public static final int common_google_play_services_update_title = 2131427461;
        public static final int common_open_on_phone = 2131427464;
        public static final int common_signin_button_text = 2131427465;
        public static final int common_signin_button_text_long = 2131427466;
        public static final int common_google_play_services_wear_update_text = 2131427463;

        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131427621;

        public static final int fcm_fallback_notification_channel_label = 2131427496;

    }


    public static final class style {
        public static final int TextAppearance_Compat_Notification_Info = 2131493121;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493122;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493124;
        public static final int TextAppearance_Compat_Notification_Media = 2131493125;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493127;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493129;
        public static final int Widget_Compat_NotificationActionText = 2131493235;

        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131493120;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493123;
        public static final int TextAppearance_Compat_Notification_Time = 2131493126;
        public static final int TextAppearance_Compat_Notification_Title = 2131493128;
        public static final int Widget_Compat_NotificationActionContainer = 2131493234;

    }


    public static final class styleable {

        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837679, 2130837688, 2130837689, 2130837690, 2130837894};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamily = {2130837681, 2130837682, 2130837683, 2130837684, 2130837685, 2130837686, 2130837687};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;

        private styleable() {
        }

        public static final int[] LoadingImageView = {2130837584, 2130837709, 2130837710};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int[] SignInButton = {2130837569, 2130837600, 2130837815};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

    }


    public static final class drawable {

        public static final int common_full_open_on_phone = 2131099881;
        public static final int common_google_signin_btn_icon_dark = 2131099882;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099883;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099884;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099885;
        public static final int common_google_signin_btn_icon_disabled = 2131099886;
        public static final int common_google_signin_btn_icon_light = 2131099887;
        public static final int common_google_signin_btn_icon_light_focused = 2131099888;
        public static final int common_google_signin_btn_icon_light_normal = 2131099889;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099890;
        public static final int common_google_signin_btn_text_dark = 2131099891;
        public static final int common_google_signin_btn_text_dark_focused = 2131099892;
        public static final int common_google_signin_btn_text_dark_normal = 2131099893;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099894;
        public static final int common_google_signin_btn_text_disabled = 2131099895;
        public static final int common_google_signin_btn_text_light = 2131099896;
        public static final int common_google_signin_btn_text_light_focused = 2131099897;
        public static final int common_google_signin_btn_text_light_normal = 2131099898;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099899;
        public static final int googleg_disabled_color_18 = 2131099929;
        public static final int googleg_standard_color_18 = 2131099930;
        public static final int notification_action_background = 2131099968;
        public static final int notification_bg = 2131099969;
        public static final int notification_bg_low = 2131099970;
        public static final int notification_bg_low_normal = 2131099971;
        public static final int notification_bg_low_pressed = 2131099972;
        public static final int notification_bg_normal = 2131099973;
        public static final int notification_bg_normal_pressed = 2131099974;
        public static final int notification_icon_background = 2131099975;
        public static final int notification_template_icon_bg = 2131099976;
        public static final int notification_template_icon_low_bg = 2131099977;
        public static final int notification_tile_bg = 2131099978;
        public static final int notify_panel_notification_icon_bg = 2131099979;


        private drawable() {
        }

    }


    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131034212;
        public static final int compat_button_inset_vertical_material = 2131034213;
        public static final int compat_button_padding_horizontal_material = 2131034214;
        public static final int compat_button_padding_vertical_material = 2131034215;
        public static final int compat_control_corner_material = 2131034216;
        public static final int notification_action_icon_size = 2131034246;
        public static final int notification_action_text_size = 2131034247;
        public static final int notification_big_circle_margin = 2131034248;
        public static final int notification_content_margin_start = 2131034249;
        public static final int notification_large_icon_height = 2131034250;
        public static final int notification_large_icon_width = 2131034251;
        public static final int notification_main_column_padding_top = 2131034252;
        public static final int notification_media_narrow_margin = 2131034253;
        public static final int notification_right_icon_size = 2131034254;
        public static final int notification_right_side_padding_top = 2131034255;
        public static final int notification_small_icon_background_padding = 2131034256;
        public static final int notification_small_icon_size_as_large = 2131034257;
        public static final int notification_subtext_size = 2131034258;
        public static final int notification_top_pad = 2131034259;
        public static final int notification_top_pad_large_text = 2131034260;

        private dimen() {
        }

    }


    public static final class integer {

        public static final int cancel_button_image_alpha = 2131230722;
        public static final int google_play_services_version = 2131230725;
        public static final int status_bar_notification_info_maxnum = 2131230727;

        private integer() {
        }

    }


    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }


    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130968659;
        public static final int common_google_signin_btn_text_dark_default = 2130968660;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968661;
        public static final int common_google_signin_btn_text_dark_focused = 2130968662;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968663;
        public static final int common_google_signin_btn_text_light = 2130968664;
        public static final int common_google_signin_btn_text_light_default = 2130968665;
        public static final int common_google_signin_btn_text_light_disabled = 2130968666;
        public static final int common_google_signin_btn_text_light_focused = 2130968667;
        public static final int common_google_signin_btn_text_light_pressed = 2130968668;
        public static final int common_google_signin_btn_tint = 2130968669;
        public static final int notification_action_color_filter = 2130968711;
        public static final int notification_icon_bg_color = 2130968712;
        public static final int notification_material_background_media_default_color = 2130968713;
        public static final int primary_text_default_material_dark = 2130968718;
        public static final int ripple_material_light = 2130968724;
        public static final int secondary_text_default_material_dark = 2130968725;
        public static final int secondary_text_default_material_light = 2130968726;

        private color() {
        }
    }


    public static final class id {

        public static final int action_container = 2131165231;

        public static final int chronometer = 2131165319;

        public static final int icon = 2131165438;
        public static final int info = 2131165450;

        public static final int line1 = 2131165474;

        public static final int line3 = 2131165475;

        public static final int media_actions = 2131165487;
        public static final int none = 2131165523;
        public static final int notification_background = 2131165528;
        public static final int notification_main_column = 2131165529;
        public static final int notification_main_column_container = 2131165530;
        public static final int right_icon = 2131165608;

        public static final int right_side = 2131165609;
        public static final int text = 2131165679;
        public static final int text2 = 2131165680;

        public static final int time = 2131165689;
        public static final int title = 2131165690;

        private id() {
        }

        public static final int action0 = 2131165223;

        public static final int end_padder = 2131165389;

        public static final int icon_group = 2131165440;

        public static final int cancel_action = 2131165308;

        public static final int status_bar_latest_event_content = 2131165654;

        public static final int action_divider = 2131165233;

        public static final int action_image = 2131165234;
        public static final int action_text = 2131165240;

        public static final int actions = 2131165241;
        public static final int adjust_height = 2131165244;
        public static final int adjust_width = 2131165245;
        public static final int async = 2131165266;

        public static final int auto = 2131165275;

        public static final int blocking = 2131165280;
        public static final int dark = 2131165357;

        public static final int forever = 2131165407;

        public static final int icon_only = 2131165443;

        public static final int italic = 2131165452;
        public static final int light = 2131165471;
        public static final int normal = 2131165524;
        public static final int standard = 2131165652;
        public static final int wide = 2131165766;

    }


    public static final class layout {

        public static final int notification_template_custom_big = 2131296396;

        public static final int notification_template_icon_group = 2131296397;

        public static final int notification_template_part_time = 2131296402;

        public static final int notification_action = 2131296388;

        public static final int notification_action_tombstone = 2131296389;

        public static final int notification_media_cancel_action = 2131296391;
        public static final int notification_template_big_media = 2131296392;

        public static final int notification_template_big_media_custom = 2131296393;
        public static final int notification_template_media = 2131296399;

        public static final int notification_template_media_custom = 2131296400;

        public static final int notification_template_lines_media = 2131296398;

        public static final int notification_template_part_chronometer = 2131296401;

        public static final int notification_media_action = 2131296390;
        public static final int notification_template_big_media_narrow = 2131296394;

        public static final int notification_template_big_media_narrow_custom = 2131296395;

        private layout() {
        }

    }
}
