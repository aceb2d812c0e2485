/*
 * Answers the getAppConfig bridge call with the API host the app is set to use, wrapped in an
 * already-completed Single.
 */
package com.bytedance.read.hybrid.bridge.methods.appconfig;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.app.AppConfig;

import io.reactivex.Single;

/**
 * description :App配置信息
 */

public class AppConfigMethod extends BaseBridgeMethod<AppConfigResp, Void> {
    @Override
    protected Single<AppConfigResp> handle(Callback2 callback, Void params) {

        AppConfigResp appConfigResp = new AppConfigResp();

        // Read on each call rather than cached here.
        appConfigResp.host = AppConfig.getApiHost();

        return Single.just(appConfigResp);

    }
}
