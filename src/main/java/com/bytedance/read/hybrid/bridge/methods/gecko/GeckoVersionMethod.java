/*
 * Answers getGeckoVersion with the version number that GeckoUtils reports for the channel named in
 * the request.
 */
package com.bytedance.read.hybrid.bridge.methods.gecko;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.hybrid.gecko.GeckoUtils;

import io.reactivex.Single;

/**
 * description :Gecko版本号
 * 返回Gecko更新的版本号
 */

public class GeckoVersionMethod extends BaseBridgeMethod<GeckoVersionResp, GeckoVersionParams> {

    @Override
    protected Single<GeckoVersionResp> handle(Callback2 callback, GeckoVersionParams params) {

        GeckoVersionResp resp = new GeckoVersionResp();
        // The channel string comes straight from the page's params and is passed on unchanged.
        resp.version = GeckoUtils.getVersion(params.channel);
        return Single.just(resp);
    }
}
