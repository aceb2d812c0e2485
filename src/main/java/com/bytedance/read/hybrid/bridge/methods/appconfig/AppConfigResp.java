/*
 * Reply body of getAppConfig; Gson writes the field under the JSON key host.
 */
package com.bytedance.read.hybrid.bridge.methods.appconfig;

import com.google.gson.annotations.SerializedName;

/**
 * description :App配置信息返回值
 */

public class AppConfigResp {

    @SerializedName("host")
    public String host;

}
