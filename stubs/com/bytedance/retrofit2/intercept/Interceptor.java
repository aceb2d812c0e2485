// Stand-in for the maker's Retrofit fork: a request interceptor. The stand-in's transport is
// OkHttp, so an interceptor is an OkHttp interceptor (request(), proceed(Request) on its chain).
package com.bytedance.retrofit2.intercept;

public interface Interceptor extends okhttp3.Interceptor {
}
