/*
 * Request body of getGeckoVersion; Gson fills channel from the JSON key channel.
 */
package com.bytedance.read.hybrid.bridge.methods.gecko;

import com.google.gson.annotations.SerializedName;

/**
 * description : Gecko版本参数
 */

public class GeckoVersionParams {

    @SerializedName("channel")
    public String channel;

}
