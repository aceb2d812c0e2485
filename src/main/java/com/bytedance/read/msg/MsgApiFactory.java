/*
 * Builds an IMsgApi service bound to the app's configured API host.
 */
package com.bytedance.read.msg;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiClient;

public class MsgApiFactory {
    public static IMsgApi createMsgApi() {
        return ApiClient.createService(AppConfig.getApiHost(), IMsgApi.class);
    }
}
