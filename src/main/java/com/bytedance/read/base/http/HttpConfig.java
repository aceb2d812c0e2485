package com.bytedance.read.base.http;

import android.app.Application;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.intercept.Interceptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's HTTP setup: the interceptors and common query parameters that the Provider given to
 * init supplies go into every service made for a base URL.
 */
public class HttpConfig {

    public interface Provider {
        Application getApplication();

        int getAppId();

        List<Interceptor> getInterceptors();

        HashMap<String, String> getCommonParams();
    }

    private static volatile Provider provider;
    private static final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();

    public static void init(Provider provider) {
        HttpConfig.provider = provider;
        retrofits.clear();
    }

    /** The Retrofit of baseUrl, made once per base URL with the Provider's interceptors. */
    public static Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl);
            final Provider current = provider;
            if (current != null) {
                for (Interceptor interceptor : current.getInterceptors()) {
                    builder.addInterceptor(interceptor);
                }
                builder.commonParams(new Retrofit.CommonParams() {
                    @Override
                    public Map<String, String> get() {
                        Map<String, String> params = new HashMap<>(current.getCommonParams());
                        params.put("aid", String.valueOf(current.getAppId()));
                        return params;
                    }
                });
            }
            retrofit = builder.build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
