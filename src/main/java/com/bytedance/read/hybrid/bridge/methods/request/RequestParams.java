package com.bytedance.read.hybrid.bridge.methods.request;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * description : 请求参数
 */

public class RequestParams {

    /**
     * Absolute, or relative to the calling page's address.
     */
    @SerializedName("url")
    public String url;

    /**
     * "GET" (the default) or "POST".
     */
    @SerializedName("method")
    public String method;

    /**
     * Added to the query string.
     */
    @SerializedName("params")
    public Map<String, String> params;

    /**
     * The JSON body of a POST.
     */
    @SerializedName("data")
    public JsonElement data;

}
