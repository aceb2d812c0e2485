package com.bytedance.read.base.http;

/**
 * The name some callers use for ApiServiceFactory.
 */
public class ApiClient {
    public static <T> T createService(String baseUrl, Class<T> service) {
        return ApiServiceFactory.create(baseUrl, service);
    }
}
