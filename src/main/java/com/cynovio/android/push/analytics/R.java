package com.cynovio.android.push.analytics;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130837679;
        public static final int fontProviderAuthority = 2130837681;
        public static final int fontProviderCerts = 2130837682;
        public static final int fontProviderFetchStrategy = 2130837683;
        public static final int fontProviderFetchTimeout = 2130837684;
        public static final int fontProviderPackage = 2130837685;
        public static final int fontProviderQuery = 2130837686;
        public static final int fontStyle = 2130837688;
        public static final int fontWeight = 2130837690;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2130968711;
        public static final int notification_icon_bg_color = 2130968712;
        public static final int ripple_material_light = 2130968724;
        public static final int secondary_text_default_material_light = 2130968726;
    }

    public static final class dimen {
        private dimen() {
        }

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
    }

    public static final class drawable {
        private drawable() {
        }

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
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131165231;
        public static final int action_divider = 2131165233;
        public static final int action_image = 2131165234;
        public static final int action_text = 2131165240;
        public static final int actions = 2131165241;
        public static final int async = 2131165266;
        public static final int blocking = 2131165280;
        public static final int chronometer = 2131165319;
        public static final int forever = 2131165407;
        public static final int icon = 2131165438;
        public static final int icon_group = 2131165440;
        public static final int info = 2131165450;
        public static final int italic = 2131165452;
        public static final int line1 = 2131165474;
        public static final int line3 = 2131165475;
        public static final int normal = 2131165524;
        public static final int notification_background = 2131165528;
        public static final int notification_main_column = 2131165529;
        public static final int notification_main_column_container = 2131165530;
        public static final int right_icon = 2131165608;
        public static final int right_side = 2131165609;
        public static final int text = 2131165679;
        public static final int text2 = 2131165680;
        public static final int time = 2131165689;
        public static final int title = 2131165690;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131230727;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131296388;
        public static final int notification_action_tombstone = 2131296389;
        public static final int notification_template_custom_big = 2131296396;
        public static final int notification_template_icon_group = 2131296397;
        public static final int notification_template_part_chronometer = 2131296401;
        public static final int notification_template_part_time = 2131296402;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131427621;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131493120;
        public static final int TextAppearance_Compat_Notification_Info = 2131493121;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493123;
        public static final int TextAppearance_Compat_Notification_Time = 2131493126;
        public static final int TextAppearance_Compat_Notification_Title = 2131493128;
        public static final int Widget_Compat_NotificationActionContainer = 2131493234;
        public static final int Widget_Compat_NotificationActionText = 2131493235;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {2130837681, 2130837682, 2130837683, 2130837684, 2130837685, 2130837686, 2130837687};
        public static final int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 2130837679, 2130837688, 2130837689, 2130837690, 2130837894};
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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
    }
}
