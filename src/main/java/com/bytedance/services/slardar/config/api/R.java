package com.bytedance.services.slardar.config.api;

public final class R {

    public static final class attr {

        public static final int font = 2130968782;
        public static final int fontProviderAuthority = 2130968784;
        public static final int fontProviderCerts = 2130968785;
        public static final int fontProviderFetchStrategy = 2130968786;
        public static final int fontProviderFetchTimeout = 2130968787;
        public static final int fontProviderPackage = 2130968788;
        public static final int fontProviderQuery = 2130968789;
        public static final int fontStyle = 2130968790;
        public static final int fontWeight = 2130968791;
    }
    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
    public static final class color {

        public static final int notification_action_color_filter = 2131099831;
        public static final int notification_icon_bg_color = 2131099832;
        public static final int notification_material_background_media_default_color = 2131099833;
        public static final int primary_text_default_material_dark = 2131099869;
        public static final int ripple_material_light = 2131099911;
        public static final int secondary_text_default_material_dark = 2131099912;
        public static final int secondary_text_default_material_light = 2131099913;
    }
    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131165271;
        public static final int compat_button_inset_vertical_material = 2131165272;
        public static final int compat_button_padding_horizontal_material = 2131165273;
        public static final int compat_button_padding_vertical_material = 2131165274;
        public static final int compat_control_corner_material = 2131165275;
        public static final int notification_action_icon_size = 2131165331;
        public static final int notification_action_text_size = 2131165332;
        public static final int notification_big_circle_margin = 2131165333;
        public static final int notification_content_margin_start = 2131165334;
        public static final int notification_large_icon_height = 2131165335;
        public static final int notification_large_icon_width = 2131165336;
        public static final int notification_main_column_padding_top = 2131165337;
        public static final int notification_media_narrow_margin = 2131165338;
        public static final int notification_right_icon_size = 2131165339;
        public static final int notification_right_side_padding_top = 2131165340;
        public static final int notification_small_icon_background_padding = 2131165341;
        public static final int notification_small_icon_size_as_large = 2131165342;
        public static final int notification_subtext_size = 2131165343;
        public static final int notification_top_pad = 2131165344;
        public static final int notification_top_pad_large_text = 2131165345;
    }
    public static final class drawable {

        public static final int notification_action_background = 2131231067;
        public static final int notification_bg = 2131231068;
        public static final int notification_bg_low = 2131231069;
        public static final int notification_bg_low_normal = 2131231070;
        public static final int notification_bg_low_pressed = 2131231071;
        public static final int notification_bg_normal = 2131231072;
        public static final int notification_bg_normal_pressed = 2131231073;
        public static final int notification_icon_background = 2131231074;
        public static final int notification_template_icon_bg = 2131231077;
        public static final int notification_template_icon_low_bg = 2131231078;
        public static final int notification_tile_bg = 2131231079;
        public static final int notify_panel_notification_icon_bg = 2131231080;
    }
    public static final class id {

        public static final int action0 = 2131361802;
        public static final int action_container = 2131361810;
        public static final int action_divider = 2131361812;
        public static final int action_image = 2131361813;
        public static final int action_text = 2131361819;
        public static final int actions = 2131361820;
        public static final int async = 2131361855;
        public static final int blocking = 2131361868;
        public static final int cancel_action = 2131361928;
        public static final int chronometer = 2131361973;
        public static final int end_padder = 2131362078;
        public static final int forever = 2131362119;
        public static final int icon = 2131362165;
        public static final int icon_group = 2131362166;
        public static final int info = 2131362184;
        public static final int italic = 2131362190;
        public static final int line1 = 2131362257;
        public static final int line3 = 2131362258;
        public static final int media_actions = 2131362295;
        public static final int normal = 2131362326;
        public static final int notification_background = 2131362328;
        public static final int notification_main_column = 2131362332;
        public static final int notification_main_column_container = 2131362333;
        public static final int right_icon = 2131362435;
        public static final int right_side = 2131362437;
        public static final int status_bar_latest_event_content = 2131362520;
        public static final int text = 2131362534;
        public static final int text2 = 2131362535;
        public static final int time = 2131362554;
        public static final int title = 2131362559;
    }
    public static final class integer {

        public static final int cancel_button_image_alpha = 2131427332;
        public static final int status_bar_notification_info_maxnum = 2131427337;
    }
    public static final class layout {

        public static final int notification_action = 2131493042;
        public static final int notification_action_tombstone = 2131493043;
        public static final int notification_media_action = 2131493044;
        public static final int notification_media_cancel_action = 2131493045;
        public static final int notification_template_big_media = 2131493046;
        public static final int notification_template_big_media_custom = 2131493047;
        public static final int notification_template_big_media_narrow = 2131493048;
        public static final int notification_template_big_media_narrow_custom = 2131493049;
        public static final int notification_template_custom_big = 2131493050;
        public static final int notification_template_icon_group = 2131493051;
        public static final int notification_template_lines_media = 2131493052;
        public static final int notification_template_media = 2131493053;
        public static final int notification_template_media_custom = 2131493054;
        public static final int notification_template_part_chronometer = 2131493055;
        public static final int notification_template_part_time = 2131493056;
    }
    public static final class string {

        public static final int app_name = 2131820576;
        public static final int status_bar_notification_info_overflow = 2131820941;
    }
    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131886345;
        public static final int TextAppearance_Compat_Notification_Info = 2131886346;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886347;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886348;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886349;
        public static final int TextAppearance_Compat_Notification_Media = 2131886350;
        public static final int TextAppearance_Compat_Notification_Time = 2131886351;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886352;
        public static final int TextAppearance_Compat_Notification_Title = 2131886353;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886354;
        public static final int Widget_Compat_NotificationActionContainer = 2131886475;
        public static final int Widget_Compat_NotificationActionText = 2131886476;
    }
    public static final class styleable {
        public static final int[] FontFamily = {2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968782, 2130968790, 2130968791};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
