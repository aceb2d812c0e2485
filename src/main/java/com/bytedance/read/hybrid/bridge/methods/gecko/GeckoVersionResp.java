/*
 * Reply of getGeckoVersion; Gson writes the integer under the JSON key version.
 */
package com.bytedance.read.hybrid.bridge.methods.gecko;

import com.google.gson.annotations.SerializedName;

/**
 * description :Gecko版本返回值
 */

public class GeckoVersionResp {

    @SerializedName("version")
    public int version;

}
