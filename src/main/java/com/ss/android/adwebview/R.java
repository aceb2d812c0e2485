package com.ss.android.adwebview;

public final class R {

    public static final class style {

        public static final int appdownloader_detail_download_progress_bar = 0x7f12019a;
        public static final int appdownloader_notification_text = 0x7f12019b;
        public static final int appdownloader_notification_title = 0x7f12019c;
        public static final int appdownloader_progress_bar = 0x7f12019d;
    }

    public static final class string {

        public static final int app_name = 0x7f110020;
        public static final int appdownloader_button_cancel_download = 0x7f110022;
        public static final int appdownloader_button_queue_for_wifi = 0x7f110023;
        public static final int appdownloader_button_start_now = 0x7f110024;
        public static final int appdownloader_download_percent = 0x7f110025;
        public static final int appdownloader_download_remaining = 0x7f110026;
        public static final int appdownloader_download_unknown_title = 0x7f110027;
        public static final int appdownloader_duration_hours = 0x7f110028;
        public static final int appdownloader_duration_minutes = 0x7f110029;
        public static final int appdownloader_duration_seconds = 0x7f11002a;
        public static final int appdownloader_label_cancel = 0x7f11002b;
        public static final int appdownloader_label_ok = 0x7f11002c;
        public static final int appdownloader_notification_download = 0x7f11002d;
        public static final int appdownloader_notification_download_complete = 0x7f11002e;
        public static final int appdownloader_notification_download_complete_open = 0x7f11002f;
        public static final int appdownloader_notification_download_delete = 0x7f110030;
        public static final int appdownloader_notification_download_failed = 0x7f110031;
        public static final int appdownloader_notification_download_install = 0x7f110032;
        public static final int appdownloader_notification_download_open = 0x7f110033;
        public static final int appdownloader_notification_download_pause = 0x7f110034;
        public static final int appdownloader_notification_download_restart = 0x7f110035;
        public static final int appdownloader_notification_download_resume = 0x7f110036;
        public static final int appdownloader_notification_download_space_failed = 0x7f110037;
        public static final int appdownloader_notification_downloading = 0x7f110038;
        public static final int appdownloader_notification_need_wifi_for_size = 0x7f110039;
        public static final int appdownloader_notification_paused_in_background = 0x7f11003a;
        public static final int appdownloader_tip = 0x7f11003b;
        public static final int appdownloader_wifi_recommended_body = 0x7f11003c;
        public static final int appdownloader_wifi_recommended_title = 0x7f11003d;
        public static final int appdownloader_wifi_required_body = 0x7f11003e;
        public static final int appdownloader_wifi_required_title = 0x7f11003f;
        public static final int please_wait = 0x7f1100f4;
        public static final int webview_sdk_app_download_confirm = 0x7f1101c9;
        public static final int webview_sdk_download_continue = 0x7f1101ca;
        public static final int webview_sdk_download_install = 0x7f1101cb;
        public static final int webview_sdk_download_now = 0x7f1101cc;
        public static final int webview_sdk_downloading = 0x7f1101cd;
        public static final int webview_sdk_downloading_open = 0x7f1101ce;
        public static final int webview_sdk_downloading_retry = 0x7f1101cf;
        public static final int webview_sdk_error_param = 0x7f1101d0;
        public static final int webview_sdk_error_pay = 0x7f1101d1;
        public static final int webview_sdk_file_download_confirm = 0x7f1101d2;
        public static final int webview_sdk_geo_dlg_allow = 0x7f1101d3;
        public static final int webview_sdk_geo_dlg_disallow = 0x7f1101d4;
        public static final int webview_sdk_geo_dlg_message = 0x7f1101d5;
        public static final int webview_sdk_geo_dlg_title = 0x7f1101d6;
        public static final int webview_sdk_hop_intercept_hint = 0x7f1101d7;
        public static final int webview_sdk_hop_title_hint = 0x7f1101d8;
        public static final int webview_sdk_label_cancel = 0x7f1101d9;
        public static final int webview_sdk_label_confirm = 0x7f1101da;
        public static final int webview_sdk_net_error_tips = 0x7f1101db;
        public static final int webview_sdk_sim_card_error = 0x7f1101dc;
        public static final int webview_sdk_ss_share_failed = 0x7f1101dd;
        public static final int webview_sdk_ss_share_success = 0x7f1101de;
        public static final int webview_sdk_ssl_cancel = 0x7f1101df;
        public static final int webview_sdk_ssl_continue = 0x7f1101e0;
        public static final int webview_sdk_ssl_error = 0x7f1101e1;
        public static final int webview_sdk_ssl_expired = 0x7f1101e2;
        public static final int webview_sdk_ssl_mismatched = 0x7f1101e3;
        public static final int webview_sdk_ssl_notyetvalid = 0x7f1101e4;
        public static final int webview_sdk_ssl_ok = 0x7f1101e5;
        public static final int webview_sdk_ssl_untrusted = 0x7f1101e6;
        public static final int webview_sdk_ssl_warning = 0x7f1101e7;
        public static final int webview_sdk_tip_prepare_image_for_share = 0x7f1101e8;
        public static final int webview_sdk_toast_qq_not_install = 0x7f1101e9;
        public static final int webview_sdk_toast_weixin_not_install = 0x7f1101ea;
    }

    public static final class layout {

        public static final int ad_util_popup_toast = 0x7f0c0035;
        public static final int appdownloader_notification_layout = 0x7f0c0037;
        public static final int intercept_tip_cover_layout = 0x7f0c0082;
        public static final int intercept_visit_tip_layout = 0x7f0c0083;
        public static final int intercept_wait_tip_layout = 0x7f0c0084;
        public static final int webview_sdk_ad_browser_fragment = 0x7f0c00fd;
        public static final int webview_sdk_container = 0x7f0c00fe;
        public static final int webview_sdk_error_layout = 0x7f0c00ff;
        public static final int webview_sdk_hop_cover_layout = 0x7f0c0100;
    }

    public static final class id {

        public static final int appdownloader_action = 0x7f0a0033;
        public static final int appdownloader_desc = 0x7f0a0034;
        public static final int appdownloader_download_progress = 0x7f0a0035;
        public static final int appdownloader_download_size = 0x7f0a0036;
        public static final int appdownloader_download_status = 0x7f0a0037;
        public static final int appdownloader_download_success = 0x7f0a0038;
        public static final int appdownloader_download_success_size = 0x7f0a0039;
        public static final int appdownloader_download_success_status = 0x7f0a003a;
        public static final int appdownloader_download_text = 0x7f0a003b;
        public static final int appdownloader_icon = 0x7f0a003c;
        public static final int appdownloader_root = 0x7f0a003d;
        public static final int browser_tip_cover_stub = 0x7f0a0078;
        public static final int customview_layout = 0x7f0a00df;
        public static final int hop_intercept_cover = 0x7f0a015a;
        public static final int hop_intercept_hint_content = 0x7f0a015b;
        public static final int hop_intercept_hint_title = 0x7f0a015c;
        public static final int icon = 0x7f0a0175;
        public static final int night_mode_overlay = 0x7f0a0214;
        public static final int text = 0x7f0a02e6;
        public static final int tip_cover_bg_img = 0x7f0a02fd;
        public static final int tips = 0x7f0a02fe;
        public static final int visit_tip_content = 0x7f0a03f7;
        public static final int visit_tip_layout = 0x7f0a03f8;
        public static final int visit_tip_title = 0x7f0a03f9;
        public static final int visit_tip_url = 0x7f0a03fa;
        public static final int wait_tip_content = 0x7f0a03ff;
        public static final int wait_tip_img = 0x7f0a0400;
        public static final int wait_tip_layout = 0x7f0a0401;
        public static final int webview = 0x7f0a0402;
        public static final int webview_container = 0x7f0a0403;
    }

    public static final class drawable {

        public static final int ad_util_bg_slide_hint = 0x7f08005f;
        public static final int appdownloader_action_bg = 0x7f080061;
        public static final int appdownloader_ad_detail_download_progress = 0x7f080062;
        public static final int appdownloader_detail_download_bg = 0x7f080063;
        public static final int appdownloader_detail_download_progress_bar_horizontal = 0x7f080064;
        public static final int appdownloader_detail_download_success_bg = 0x7f080065;
        public static final int appdownloader_download_progress_bar_horizontal = 0x7f080066;
        public static final int appdownloader_download_progress_bar_horizontal_night = 0x7f080067;
        public static final int loading_white = 0x7f080155;
        public static final int tip_layout_bg = 0x7f0801ee;
        public static final int webview_sdk_close_popup_textpage = 0x7f080261;
        public static final int webview_sdk_doneicon_popup_textpage = 0x7f080262;
        public static final int webview_sdk_download_progress_active = 0x7f080263;
        public static final int webview_sdk_download_progress_idle = 0x7f080264;
        public static final int webview_sdk_download_progress_view = 0x7f080265;
        public static final int webview_sdk_not_network_loading = 0x7f080266;
    }

    public static final class dimen {

        public static final int tip_layout_corner_radius = 0x7f0700ba;
    }

    public static final class color {

        public static final int appdownloader_detail_download_bg = 0x7f060021;
        public static final int appdownloader_detail_download_blue = 0x7f060022;
        public static final int appdownloader_detail_download_blue_pressed = 0x7f060023;
        public static final int appdownloader_detail_download_divider = 0x7f060024;
        public static final int appdownloader_detail_download_gray = 0x7f060025;
        public static final int appdownloader_detail_download_white = 0x7f060026;
        public static final int appdownloader_detail_download_white_pressed = 0x7f060027;
        public static final int appdownloader_notification_material_background_color = 0x7f060028;
        public static final int appdownloader_notification_title = 0x7f060029;
        public static final int appdownloader_s1 = 0x7f06002a;
        public static final int appdownloader_s13 = 0x7f06002b;
        public static final int appdownloader_s18 = 0x7f06002c;
        public static final int appdownloader_s4 = 0x7f06002d;
        public static final int appdownloader_s8 = 0x7f06002e;
        public static final int webview_sdk_bg_color = 0x7f060157;
        public static final int webview_sdk_browser_fragment_bg = 0x7f060158;
        public static final int webview_sdk_detail_progress_view_bg = 0x7f060159;
        public static final int webview_sdk_error_txt_color = 0x7f06015a;
        public static final int webview_sdk_heihui = 0x7f06015b;
        public static final int webview_sdk_hint_color = 0x7f06015c;
        public static final int webview_sdk_night_mode_overlay = 0x7f06015d;
        public static final int webview_sdk_white = 0x7f06015e;
    }
}
