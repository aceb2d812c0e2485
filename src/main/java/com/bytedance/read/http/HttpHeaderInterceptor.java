package com.bytedance.read.http;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.read.app.AppUtils;
import com.bytedance.retrofit2.intercept.Interceptor;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the signed-in user's session token (kept by the account SDK in
 * token_shared_preference / X-Tt-Token) with every request to the app's server.
 */
public class HttpHeaderInterceptor implements Interceptor {
    static final String TOKEN_PREFERENCES = "token_shared_preference";
    static final String TOKEN_HEADER = "X-Tt-Token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = AppUtils.getApplication()
                .getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE).getString(TOKEN_HEADER, "");
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header(TOKEN_HEADER, token).build();
        }
        return chain.proceed(request);
    }
}
