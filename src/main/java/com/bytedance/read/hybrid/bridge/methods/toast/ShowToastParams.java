/*
 * Gson target for the toast call. The JSON key "msg" holds the text.
 */
package com.bytedance.read.hybrid.bridge.methods.toast;

import com.google.gson.annotations.SerializedName;

public class ShowToastParams {

    @SerializedName(value = "msg")
    public String message;

}
