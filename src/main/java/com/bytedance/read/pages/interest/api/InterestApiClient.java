/*
 * Declares the two calls of the user preference service, posting the gender and getting the label
 * groups, and hands out a service object built for the current API host.
 */
package com.bytedance.read.pages.interest.api;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.read.pages.interest.api.model.GenderRequest;
import com.bytedance.read.pages.interest.model.PreferenceModel;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;

import java.util.List;

import io.reactivex.Single;

/** The user's gender and interest labels on AppConfig.getApiHost(). */
public class InterestApiClient {

    public interface Api {
        @POST("/reading/user/gender/v1/")
        Single<ApiResponse> setInterest(@Body GenderRequest request);

        @GET("/reading/user/preference/list/v1/")
        Single<ApiResponse<List<PreferenceModel>>> getPreferences();
    }

    public static Api getApi() {
        // The host is read each time getApi is called, so a changed host applies to later calls.
        return ApiServiceFactory.create(AppConfig.getApiHost(), Api.class);
    }
}
