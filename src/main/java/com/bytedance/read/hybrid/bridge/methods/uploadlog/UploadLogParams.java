/*
 * Gson target for the log-upload call. Both times are epoch milliseconds, because handle compares
 * endTime with System.currentTimeMillis.
 */
package com.bytedance.read.hybrid.bridge.methods.uploadlog;

import com.google.gson.annotations.SerializedName;

public class UploadLogParams {

    @SerializedName(value = "startTime")
    public long startTime;

    /**
     * A value of 0 is replaced with the current time.
     */
    @SerializedName(value = "endTime")
    public long endTime;

}
