package com.bytedance.read.hybrid.bridge.methods.request;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * description :页面的HTTP请求
 * A request to the app's server goes out through the app's HTTP setup (its interceptors, which add
 * the user's session token, and common parameters); one to another host goes out without them.
 * The answer is the response body as JSON. A missing or bad url or an unknown method
 * fails the call, as does an HTTP error.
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
        HttpUrl url = resolve(callback.getView(), params.url);
        if (url == null) {
            return Single.error(new IllegalArgumentException("url无效: " + params.url));
        }
        String baseUrl = url.newBuilder().encodedPath("/").query(null).build().toString();
        RequestApi api = url.host().equals(HttpUrl.parse(AppConfig.getApiHost()).host())
                ? ApiServiceFactory.create(baseUrl, RequestApi.class)
                : new Retrofit.Builder().baseUrl(baseUrl).build().create(RequestApi.class);
        if (TextUtils.isEmpty(params.method) || "GET".equalsIgnoreCase(params.method)) {
            return api.get(url.toString(), params.params);
        }
        if ("POST".equalsIgnoreCase(params.method)) {
            return api.post(url.toString(), params.params, params.data != null ? params.data : new JsonObject());
        }
        return Single.error(new IllegalArgumentException("不支持的method: " + params.method));
    }

    /**
     * A relative url is taken against the address of the calling page.
     */
    private HttpUrl resolve(View view, String url) {
        HttpUrl page = view instanceof WebView ? HttpUrl.parse(String.valueOf(((WebView) view).getUrl())) : null;
        return page != null ? page.resolve(url) : HttpUrl.parse(url);
    }
}
