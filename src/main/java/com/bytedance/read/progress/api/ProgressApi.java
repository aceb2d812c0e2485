/*
 * Declares the reading-progress endpoints as an annotated service interface and returns an
 * implementation bound to the API host. Each endpoint returns a Single, which emits one
 * ApiResponse or an error. getInstance calls ApiServiceFactory.create on every call and caches
 * nothing here, so a caller that wants one service must keep the result.
 */
package com.bytedance.read.progress.api;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.ApiServiceFactory;
import com.bytedance.read.progress.api.model.RemoteProgress;
import com.bytedance.read.progress.api.model.SyncProgressRequest;
import com.bytedance.read.reader.api.model.ProgressUploadRequest;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;

import java.util.List;

import io.reactivex.Single;

/**
 * The server's copy of the user's reading progress on AppConfig.getApiHost().
 */
public class ProgressApi {

    /**
     * The paths are relative and are resolved against the host passed to ApiServiceFactory.create
     * in getInstance.
     */
    public interface Api {
        @GET("/reading/progress/list/v1/")
        Single<ApiResponse<List<RemoteProgress>>> requestProgresses();

        /**
         * The body holds one item per book; the answer is a RemoteProgress list, the same shape as
         * the list request's answer.
         */
        @POST("/reading/progress/upload/v1/")
        Single<ApiResponse<List<RemoteProgress>>> uploadProgress(@Body ProgressUploadRequest request);

        /** Moves the progress kept for this device's guest to the signed-in user. */
        @POST("/reading/progress/sync/v1/")
        Single<ApiResponse<String>> syncProgresses(@Body SyncProgressRequest request);
    }

    /**
     * A new service is requested on every call; there is no shared instance in this class.
     */
    public static Api getInstance() {
        return ApiServiceFactory.create(AppConfig.getApiHost(), Api.class);
    }
}
