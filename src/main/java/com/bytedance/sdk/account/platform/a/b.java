/*
 * Signs in through the WeChat OpenSDK in two steps: authorize sends an auth request to the WeChat
 * app, and later a(Intent, callback) reads the intent WeChat sends back and gives the callback
 * either a Bundle with the auth code and state or a b error. register keeps one instance in the
 * PlatformRegistry, so both steps use the same IWXAPI.
 */
package com.bytedance.sdk.account.platform.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.account.platform.api.ActivityPlatform;
import com.bytedance.sdk.account.platform.b.a;
import com.bytedance.sdk.account.platform.registry.PlatformRegistry;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in platform (plain, over the WeChat OpenSDK): authorize asks the WeChat app for an
 * auth code; a(Intent, callback) reads WeChat's answer that WXEntryActivity receives.
 */
public class b implements ActivityPlatform {
    private final IWXAPI api;

    public b(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
    }

    /** Registers the WeChat platform once, for the sign-in screens and the WeChat callback. */
    public static void register(Context context, String appId) {
        // Only the first call creates an instance; later calls, even with another appId, keep the
        // first one.
        if (PlatformRegistry.getPlatform(b.class) == null) {
            PlatformRegistry.register(b.class, new b(context, appId));
        }
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    @Override
    public boolean authorize(Activity activity, String appId, String scope) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        // The time in milliseconds gives each request its own state, which the answer hands back
        // under "state".
        req.state = String.valueOf(System.currentTimeMillis());
        return api.sendReq(req);
    }

    public void a(Intent intent, final a callback) {
        // handleIntent returns false for an intent that carries no WeChat message, and that is
        // reported as ERR_COMM below.
        boolean handled = api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                // A request from WeChat is not the auth answer this method waits for.
                callback.a(new com.bytedance.sdk.account.platform.b.b(BaseResp.ErrCode.ERR_UNSUPPORT, "not an answer"));
            }

            @Override
            public void onResp(BaseResp resp) {
                // Only a successful SendAuth answer gives a Bundle; a cancel, a denial or another
                // response type becomes a b with WeChat's code and message.
                if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    Bundle data = new Bundle();
                    data.putString("auth_code", ((SendAuth.Resp) resp).code);
                    data.putString("state", ((SendAuth.Resp) resp).state);
                    callback.a(data);
                } else {
                    callback.a(new com.bytedance.sdk.account.platform.b.b(resp.errCode, resp.errStr));
                }
            }
        });
        if (!handled) {
            callback.a(new com.bytedance.sdk.account.platform.b.b(BaseResp.ErrCode.ERR_COMM, "not from WeChat"));
        }
    }
}
