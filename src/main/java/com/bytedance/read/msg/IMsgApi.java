/*
 * Declares the POST endpoint that sends a sync request body and answers once with a response
 * wrapping a list of data groups.
 */
package com.bytedance.read.msg;

import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.msg.model.SyncDataListModel;
import com.bytedance.read.msg.model.SyncDataReq;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.POST;

import io.reactivex.Single;

import java.util.List;

public interface IMsgApi {
    @POST("/reading/msgapi/sync/v1/")
    Single<ApiResponse<List<SyncDataListModel>>> sync(@Body SyncDataReq syncDataReq);
}
