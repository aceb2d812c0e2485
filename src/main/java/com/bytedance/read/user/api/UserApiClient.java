/*
 * Declares the account endpoint as an annotated interface; getApi binds it to the configured API
 * host, and its one call posts with no body and expects an empty result.
 */
package com.bytedance.read.user.api;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.retrofit2.http.POST;

import io.reactivex.Single;

/** The user's account marks on AppConfig.getApiHost(). */
public class UserApiClient {

    public interface Api {
        @POST("/reading/user/active/v1/")
        Single<ApiResponse<Void>> maskActive();
    }

    public static Api getApi() {
        return ApiServiceFactory.create(AppConfig.getApiHost(), Api.class);
    }
}
