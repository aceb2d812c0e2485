/*
 * Gson envelope for an ad request: code and message are kept as sent, and ad_item maps to the
 * AdModel list, which is null when the key is absent.
 */
package com.bytedance.read.ad.dark.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("ad_item")
    private List<AdModel> adItems;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<AdModel> getAdItems() {
        return adItems;
    }
}
