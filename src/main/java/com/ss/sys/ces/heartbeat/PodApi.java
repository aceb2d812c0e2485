/*
 * Declares the two HTTP calls the heartbeat makes, each returning the raw response body. The first
 * is a POST of a plain string body to /get, and the second is a form-encoded POST of key-value
 * fields to /access.
 */
package com.ss.sys.ces.heartbeat;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.mime.TypedInput;

import java.util.Map;

public interface PodApi {

    @POST("/get")
    Call<TypedInput> postBody(@Body String body);

    @FormUrlEncoded
    @POST("/access")
    Call<TypedInput> postAccess(@FieldMap Map<String, String> entity);
}
