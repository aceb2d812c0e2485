package com.bytedance.read.hybrid.bridge.methods.request;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.util.Map;

/**
 * description :页面的HTTP请求
 * The page's request goes out through the app's network client; the answer is the response body
 * as JSON. A missing url or an unknown method fails the call, as does an HTTP error.
 */

public class RequestMethod extends BaseBridgeMethod<JsonElement, RequestParams> {

    interface RequestApi {
        @GET
        Single<JsonElement> get(@Url String url, @QueryMap Map<String, String> params);

        @POST
        Single<JsonElement> post(@Url String url, @QueryMap Map<String, String> params, @Body JsonElement body);
    }

    @Override
    protected Single<JsonElement> handle(Callback2 callback, RequestParams params) {
        if (TextUtils.isEmpty(params.url)) {
            return Single.error(new IllegalArgumentException("参数url为空"));
        }
        RequestApi api = RetrofitUtils.createService(getBaseUrl(callback.getView(), params.url), RequestApi.class);
        if (TextUtils.isEmpty(params.method) || "GET".equalsIgnoreCase(params.method)) {
            return api.get(params.url, params.params);
        }
        if ("POST".equalsIgnoreCase(params.method)) {
            return api.post(params.url, params.params, params.data != null ? params.data : new JsonObject());
        }
        return Single.error(new IllegalArgumentException("不支持的method: " + params.method));
    }

    private String getBaseUrl(View view, String url) {
        String pageUrl = view instanceof WebView ? ((WebView) view).getUrl() : null;
        return TextUtils.isEmpty(pageUrl) || !pageUrl.startsWith("http") ? url : pageUrl;
    }
}
