/*
 * Gson target for the open-route call.
 */
package com.bytedance.read.hybrid.bridge.methods.route;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class OpenSchemeParams {

    /**
     * The JSON key "type" holds the route path without its "//" prefix.
     */
    @SerializedName(value = "type")
    public String path;

    @SerializedName(value = "args")
    public Map<String, String> params;

}
