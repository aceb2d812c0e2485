package com.bytedance.polaris.utils;

/**
 * Endpoints of the rewards service. Every answer is {"err_no": 0, "err_tips": "...", "data": {...}}.
 */
public class ApiUrls {
    public static final String HOST = "https://polaris.service.example/";

    public static final String ANNOUNCE = HOST + "polaris/api/announce/";
    public static final String FEATURE_CONFIG_URL = HOST + "polaris/api/feature_config/";
    public static final String INVITATION_CODE_URL = HOST + "polaris/api/invite_code/";
    public static final String INVITE_GUIDE_URL = HOST + "polaris/api/pop_up/";
    public static final String PROFIT_REMIND_CONFIG_URL = HOST + "polaris/api/profit_remind/";
    public static final String RED_PACKET_URL = HOST + "polaris/api/red_packet/";
    public static final String REMIND = HOST + "polaris/api/remind/";
    /** Already carries a query: RewardInfoManager appends "&task_id=" before the common params. */
    public static final String SHARE_INFO_URL = HOST + "polaris/api/share_info/?scene=red_packet";
    public static final String TASK = HOST + "polaris/api/task/";
    public static final String USER_INFO_URL = HOST + "polaris/api/user_info/";
    public static final String NEWS_AWARD = HOST + "polaris/api/read_award/";
    public static final String VIDEO_AWARD = HOST + "polaris/api/video_award/";
    /** Rewards web pages, opened with ?page_id=. */
    public static final String PAGE = HOST + "polaris/page/";
}
