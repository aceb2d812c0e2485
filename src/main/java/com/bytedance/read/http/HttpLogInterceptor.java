package com.bytedance.read.http;

import com.bytedance.read.base.utils.Logger2;
import com.bytedance.retrofit2.intercept.Interceptor;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request with its answer's status and time, or its failure.
 */
public class HttpLogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            Logger2.info("http %s %s -> %s (%s ms)", request.method(), request.url(), response.code(),
                    System.currentTimeMillis() - start);
            return response;
        } catch (IOException e) {
            Logger2.warn("http %s %s failed: %s", request.method(), request.url(), e);
            throw e;
        }
    }
}
