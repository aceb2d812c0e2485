/*
 * Declares the one profile endpoint, a GET that takes the login_by query value and answers an
 * ApiResponse holding UserInfoData as an RxJava Single. getApi obtains an implementation of it
 * from ApiServiceFactory, bound to the configured API host.
 */
package com.bytedance.read.pages.mine.api;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.read.pages.mine.api.model.UserInfoData;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

import io.reactivex.Single;

/** The user's profile service on AppConfig.getApiHost(). */
public class MineApiClient {

    public interface Api {
        @GET("/reading/user/info/v1/")
        Single<ApiResponse<UserInfoData>> getUserInfo(@Query("login_by") int loginBy);
    }

    public static Api getApi() {
        return ApiServiceFactory.create(AppConfig.getApiHost(), Api.class);
    }
}
