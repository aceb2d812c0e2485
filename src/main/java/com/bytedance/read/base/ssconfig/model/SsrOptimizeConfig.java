/*
 * Gson model that limits ad requests to requestCount within each validateTime period, keeping the
 * defaults below when the JSON omits a key.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

/**
 * 广告请求优化配置(reading_ad_ssr_optimize_config)
 */
public class SsrOptimizeConfig {

    // 单位时间内发送广告次数
    @SerializedName("antou_request_count")
    private int requestCount = 3;

    // 单位时间
    @SerializedName("antou_validate_time")
    private int validateTime = 5 * 60;

    public int getRequestCount() {
        return requestCount;
    }

    public int getValidateTime() {
        return validateTime;
    }
}
