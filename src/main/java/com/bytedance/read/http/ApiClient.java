package com.bytedance.read.http;

import com.bytedance.read.api.bookapi.BookInfo;
import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.http.model.BookMiddleRecommendResp;
import com.bytedance.read.http.model.InspiresBooksResp;
import com.bytedance.read.http.request.AddUserPrivilegeReq;
import com.bytedance.read.http.request.GetInspiresBooksReq;
import com.bytedance.read.pages.interest.api.model.UserPreferenceData;
import com.bytedance.read.pages.interest.api.model.UserPreferenceRequest;
import com.bytedance.read.user.model.PrivilegeModel;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;

import java.util.List;

import io.reactivex.Single;

/**
 * The app's main reading service on AppConfig.getApiHost(); getApi and getInstance are the two
 * names callers use for it.
 */
public class ApiClient {

    public interface Api {
        @GET("/reading/bookapi/push/v1/")
        Single<ApiResponse<BookInfo>> getPushBookInfo(@Query("scene") String scene);

        @GET("/reading/bookapi/recommend/v1/")
        Single<ApiResponse<List<BookInfoResp>>> getRecommendPage(@Query("book_id") String bookId, @Query("scene") String scene);

        @GET("/reading/bookapi/middle_recommend/v1/")
        Single<ApiResponse<List<BookMiddleRecommendResp>>> getMiddleRecommend(@Query("count") int count);

        @GET("/reading/bookapi/multi_detail/v1/")
        Single<ApiResponse<List<BookInfoResp>>> getBooksByIds(@Query("book_ids") String bookIds, @Query("source") int source);

        @POST("/reading/bookapi/inspires/v1/")
        Single<ApiResponse<InspiresBooksResp>> getInspiresBooks(@Body GetInspiresBooksReq request);

        @POST("/reading/user/preference/v1/")
        Single<ApiResponse<UserPreferenceData>> setUserPreference(@Body UserPreferenceRequest request);

        @POST("/reading/user/privilege/add/v1/")
        Single<ApiResponse<PrivilegeModel>> addUserPrivilege(@Body AddUserPrivilegeReq request);
    }

    public static Api getApi() {
        return ApiServiceFactory.create(AppConfig.getApiHost(), Api.class);
    }

    public static Api getInstance() {
        return getApi();
    }
}
