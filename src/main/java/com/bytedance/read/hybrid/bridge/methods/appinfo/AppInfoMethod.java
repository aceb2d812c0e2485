/*
 * Answers getAppInfo with the common request parameters that AppLogParams fills into a fresh map,
 * returned as string pairs.
 */
package com.bytedance.read.hybrid.bridge.methods.appinfo;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.ss.android.common.applog.AppLogParams;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * description :App信息方法
 */

public class AppInfoMethod extends BaseBridgeMethod<Map<String, String>, Void> {

    @Override
    protected Single<Map<String, String>> handle(Callback2 callback, Void params) {

        Map<String, String> paramMap = new HashMap<>();

        // A new map is made for each call, so each reply holds only what putCommonParams adds.
        AppLogParams.putCommonParams(paramMap, false);

        return Single.just(paramMap);

    }
}
