// Stand-in for the maker's network library (TTNet): a Retrofit-fork service for a base URL, with
// no interceptors or common parameters (the app's own ApiClient builds those with
// com.bytedance.retrofit2.Retrofit.Builder).
package com.bytedance.ttnet.utils;

import com.bytedance.retrofit2.Retrofit;

public class RetrofitUtils {
    public static <S> S createService(String baseUrl, Class<S> service) {
        return new Retrofit.Builder().baseUrl(baseUrl).build().create(service);
    }

    /** The obfuscated name of createService that DarkAdInitializer calls. */
    public static <S> S a(String baseUrl, Class<S> service) {
        return createService(baseUrl, service);
    }
}
