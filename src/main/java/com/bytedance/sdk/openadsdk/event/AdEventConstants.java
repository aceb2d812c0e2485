/*
 * Holds the fixed keys and values for ad event records: integer codes for where ad data goes
 * (stored under SOURCE_KEY), a string tag for each ad slot and for its landing page, and string
 * labels for playback, click, download, install, deeplink, landing-page, dislike and splash-load
 * events. All members are public static final constants, and the class has no methods or state.
 */
package com.bytedance.sdk.openadsdk.event;

public class AdEventConstants {

    /**
     * 广告数据去向
     * 1    Feed
     * 2    Banner
     * 3    Interaction
     * 4    Splash
     */
    public static final String SOURCE_KEY = "source";
    /**
     * -1 lies outside the positive codes 1 to 7, so it cannot clash with a real placement; codes 5
     * to 7 follow on from the four listed above.
     */
    public static final int FROM_UNKNOWN = -1;
    public static final int FROM_FEED = 1;
    public static final int FROM_BANNER = 2;
    public static final int FROM_INTERACTION = 3;
    public static final int FROM_SPLASH = 4;
    public static final int FROM_FULL_SCREEN = 5;
    public static final int FROM_DRAW_FEED = 6;
    public static final int FROM_REWARDED_VIDEO = 7;

    /**
     * 不同广告位的标记
     */
    public static final String AD_TAG_FEED = "embeded_ad";
    /**
     * The *_CALL tags are separate strings from the plain slot tags, so an event tagged feed_call
     * is not counted under embeded_ad.
     */
    public static final String AD_TAG_FEED_CALL = "feed_call";
    public static final String AD_TAG_BANNER = "banner_ad";
    public static final String AD_TAG_BANNER_CALL = "banner_call";
    /**
     * A distinct tag from banner_ad, so sliding banners are reported apart from plain banners.
     */
    public static final String AD_TAG_SLIDE_BANNER = "slide_banner_ad";
    public static final String AD_TAG_INTERACTION = "interaction";
    public static final String AD_TAG_INTERACTION_CALL = "interaction_call";
    public static final String AD_TAG_SPLASH = "splash_ad";
    public static final String AD_TAG_EXIT_WARN = "exit_warn";
    /**
     * Kept apart from splash_ad, so cached splash events have their own tag.
     */
    public static final String AD_TAG_SPLASH_CACHE = "cache_splash_ad";
    // 全屏视频
    public static final String AD_TAG_FULL_SCREEN_VIDEO = "fullscreen_interstitial_ad";
    public static final String AD_TAG_DRAW_FEED = "draw_ad";
    //激励视频
    public static final String AD_TAG_REWARD_VIDEO = "rewarded_video";


    /**
     * 标识广告位对应的落地页加载
     */
    public static final String AD_TAG_SPLASH_LP = "splash_ad_landingpage";
    /**
     * Each landing-page tag is its slot tag with the suffix _landingpage (embeded_ad gives
     * embeded_ad_landingpage); full screen, slide banner and cached splash have no such tag here.
     */
    public static final String AD_TAG_FEED_LP = "embeded_ad_landingpage";
    public static final String AD_TAG_BANNER_LP = "banner_ad_landingpage";
    public static final String AD_TAG_INTERACTION_LP = "interaction_landingpage";
    public static final String AD_TAG_REWARD_VIDEO_LP = "rewarded_video_landingpage";
    public static final String AD_TAG_DRAW_FEED_LP = "draw_ad_landingpage";


    /**
     * A bare tag with no slot prefix, unlike the per-slot landing-page tags above.
     */
    public static final String AD_TAG_LANDING_PAGE_LOAD = "landingpage";

    //feed流相关的label

    public static final String LABEL_FEED_BREAK = "feed_break";
    /**
     * Feed playback labels all start with feed_, which keeps them apart from the click_ labels
     * below.
     */
    public static final String LABEL_FEED_CONTINUE = "feed_continue";
    public static final String LABEL_FEED_PLAY = "feed_play";
    public static final String LABEL_FEED_PAUSE = "feed_pause";
    public static final String LABEL_FEED_OVER = "feed_over";
    public static final String LABEL_FEED_AUTO_PLAY = "feed_auto_play";

    //不同状态下广告（embeded_ad）支持的label_name

    //未点开icon
    public static final String LABEL_SHOW = "show";
    public static final String LABEL_CLICK = "click";
    public static final String LABEL_CLICK_START = "click_start";
    public static final String LABEL_CLICK_PAUSE = "click_pause";
    public static final String LABEL_CLICK_CONTINUE = "click_continue";
    public static final String LABEL_PLAY_PAUSE = "play_pause";
    public static final String LABEL_CONTINUE_PLAY = "continue_play";
    /**
     * Same string as LABEL_DISLIKE_CLICK_CLOSE, so the label value alone does not tell these two
     * events apart.
     */
    public static final String LABEL_CLICK_CLOSE = "click_close";

    //已点开icon
    public static final String LABEL_DETAIL_BACK = "detail_back";//已点开落地页退出
    public static final String LABEL_DETAIL_SKIP = "detail_skip";//已点开跳过
    public static final String LABEL_CLICK_START_DETAIL = "click_start_detail";//视频+落地页，先点开落地页，播放条点开
    public static final String LABEL_CLICK_OPEN_DETAIL = "click_open_detail";//视频+落地页，点击落地页+下载按钮
    //非点开icon
    public static final String LABEL_CLICK_START_PLAY = "click_start_play";//点击视频播放区域直接播放
    /**
     * Differs from LABEL_CLICK_START_PLAY only by the _bar suffix; the two tell a tap on the video
     * area from a tap on the play bar.
     */
    public static final String LABEL_CLICK_START_PLAY_BAR = "click_start_play_bar";//点击播放条播放
    public static final String LABEL_CLICK_PLAY_PAUSE = "click_play_pause";//播放状态暂停
    public static final String LABEL_CLICK_PLAY_CONTINUE = "click_play_continue";//暂停状态播放
    public static final String LABEL_CLICK_PLAY_OPEN = "click_play_open";//视频+落地页，播放状态先点创意再点落地页下载按钮
    //Endcard
    public static final String LABEL_CLICK_START_ENDCARD = "click_start_endcard";//点击endcard播放
    public static final String LABEL_CLICK_ENDCARD_CONTINUE = "click_endcard_continue";//endcard场景播放  click_endcard_continue
    public static final String LABEL_CLICK_ENDCARD_PAUSE = "click_endcard_pause";//endcard场景播放  click_endcard_pause
    public static final String LABEL_CLICK_ENDCARD_OPEN = "click_endcard_open";//endcard场景下载
    //其他
    public static final String LABEL_CLICK_BUTTON = "click_button";//视频+落地页+下载,点按钮下载
    public static final String LABEL_CLICK_VIDEO = "click_video";//视频+落地页,点视频下载
    /**
     * The endcard counterpart of LABEL_CLICK_START_PLAY_BAR.
     */
    public static final String LABEL_CLICK_START_ENDCARD_BAR = "click_start_endcard_bar";//点击播放条播放
    public static final String LABEL_CLICK_EXIT = "click_exit";


    /**
     * The constant name and the string differ; the string sent is load_ad_duration.
     */
    public static final String LABEL_AD_DURATION = "load_ad_duration";
    public static final String LABEL_DOWNLOAD_FAILED = "download_failed";
    public static final String LABEL_DOWNLOAD_FINISH = "download_finish";
    public static final String LABEL_INSTALL_FINISH = "install_finish";
    /**
     * The _play_ and _endcard_ variants split the download and install results by where the
     * download began.
     */
    public static final String LABEL_DOWNLOAD_PLAY_FINISH = "download_play_finish";
    public static final String LABEL_INSTALL_PLAY_FINISH = "install_play_finish";

    public static final String LABEL_DOWNLOAD_ENDCARD_FINISH = "download_endcard_finish";
    public static final String LABEL_INSTALL_ENDCARD_FINISH = "install_endcard_finish";

    public static final String LABEL_OPEN_URL_APP = "open_url_app";
    public static final String LABEL_OPEN_FALLBACK_URL = "open_fallback_url";


    /**
     * Constant names and values differ here; dpl_success and dpl_failed are the strings recorded,
     * not open_url_app_success.
     */
    public static final String LABEL_OPEN_URL_APP_SUCCESS = "dpl_success";
    public static final String LABEL_OPEN_URL_APP_FAILED = "dpl_failed";



    //lp events
    public static final String LABEL_LP_LOAD_START = "load_start";
    /**
     * These lp labels carry no slot name, so the landing-page tag sent with them tells the slot
     * apart.
     */
    public static final String LABEL_LP_LOAD_FINISH = "load_finish";
    public static final String LABEL_LP_LOAD_FAIL = "load_fail";

    //用于和服务端约定定义的label
    public static final String LABEL_CLICK_CALL = "click_call";
    /**
     * The constant says PAGE_CLOSE but the value is landing_close.
     */
    public static final String LABEL_LP_PAGE_CLOSE = "landing_close";

    /**
     * 创意注册相关事件
     */
    public static final String LOG_REGISTER_CREATIVE = "reg_creative";
    /**
     * Pairs with reg_creative to mark whether a creative was registered.
     */
    public static final String LOG_NO_REGISTER_CREATIVE = "no_reg_creative";
    /**
     * 开屏广告加载过程的日志类型
     */
    public static final String LOG_SPLASH_TYPE_LOAD_CREATIVE_ERROR = "load_creative_error";
    /**
     * Splash load log types; outer_call_send, outer_call and outer_call_no_rsp share the
     * outer_call prefix.
     */
    public static final String LOG_SPLASH_TYPE_TIMEOUT = "load_timeout";
    public static final String LOG_SPLASH_TYPE_OUTER_NO_RSP = "outer_call_no_rsp";
    public static final String LOG_SPLASH_TYPE_OUTER_CALL_SEND = "outer_call_send";
    public static final String LOG_SPLASH_TYPE_OUTER_CALL = "outer_call";

    /**
     * 关闭弹窗
     */
    public static final String LABEL_DISLIKE_CLICK_CLOSE = "click_close";
    /**
     * The string is a bare skip, apart from detail_skip and video_play_skipped.
     */
    public static final String LABEL_DISLIKE_SKIP = "skip";
    /**
     * 视频播放未读完
     */
    public static final String LABEL_VIDEO_PLAY_SKIPPED = "video_play_skipped";

    /**
     * 创意素材下载持续时间（下载开始->处理完成）
     */
    public static final String LABEL_DOWNLOAD_CREATIVE_DURATION = "download_creative_duration";

    /**
     * deeplink相关
     */
    public static final String LABEL_DEEP_LINK_OPEN_START = "deeplink_url_app";
    /**
     * The deeplink start value is deeplink_url_app, a different string from LABEL_OPEN_URL_APP
     * (open_url_app).
     */
    public static final String LABEL_DEEP_LINK_OPEN_SUCCESS = "deeplink_open_success";
    public static final String LABEL_DEEP_LINK_URL_TRUE = "deeplink_url_true";
    /**
     * The full phrase is the value.
     */
    public static final String LABEL_DEEP_LINK_AND_PKG_NO_MATCH = "deeplink_open_fail_for_packagename_no_match";

}
