package com.bytedance.read.progress.api.model;

import com.google.gson.annotations.SerializedName;

/** Body of the progress sync: the app and the signed-in user. */
public class SyncProgressRequest {
    @SerializedName("app_id")
    public final long appId;
    @SerializedName("user_id")
    public final long userId;

    public SyncProgressRequest(long appId, long userId) {
        this.appId = appId;
        this.userId = userId;
    }
}
