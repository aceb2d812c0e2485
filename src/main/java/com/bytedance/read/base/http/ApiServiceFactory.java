package com.bytedance.read.base.http;

/**
 * Makes the app's server interfaces (com.bytedance.retrofit2 annotations) for a base URL through
 * HttpConfig.
 */
public class ApiServiceFactory {
    public static <T> T create(String baseUrl, Class<T> service) {
        return HttpConfig.getRetrofit(baseUrl).create(service);
    }
}
