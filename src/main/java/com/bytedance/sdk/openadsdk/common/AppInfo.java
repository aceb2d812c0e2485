/*
 * Static accessors that gather app, SDK and device details. Some delegate to ToolUtils,
 * GlobalInfo, NetworkUtils and IdUtils, and others return fixed strings.
 */
package com.bytedance.sdk.openadsdk.common;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.GlobalInfo;
import com.bytedance.sdk.openadsdk.core.IdUtils;
import com.bytedance.sdk.openadsdk.core.InternalContainer;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.ToolUtils;

public class AppInfo {
    public static String getAppVersion() {
        return ToolUtils.getVersionName();
    }

    public static String getInnerAppName() {
        return GlobalInfo.get().getName();
    }

    public static String getSdkEdition() {
        return "1.9.9.1";
    }

    public static String getNetType() {
        // Reads the network type through the SDK's own held context, not through a context passed
        // in by the caller.
        return NetworkUtils.getNetworkTypeString(InternalContainer.getContext());
    }

    public static String getDeviceId(Context context) {
        return IdUtils.getDid(context);
    }

    public static String getAid() {
        return "YOUR_APP_ID";
    }

    public static String getAppName() {
        return "open_news";
    }
}
