/*
 * Per-request network parameters: an id fixed at creation and a reward video type, -1 until set.
 */
package com.bytedance.sdk.openadsdk.core.model;

import com.bytedance.sdk.openadsdk.utils.ToolUtils;

/**
 * 网络请求相关参数
 */
public class NetExtParams {

    public final String mRequestId = ToolUtils.getRequestId();
    /**
     * 激励视频的类型
     */
    public int mRewardVideoType = -1;
}
