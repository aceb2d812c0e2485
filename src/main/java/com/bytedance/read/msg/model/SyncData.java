/*
 * One synced message as Gson reads it. Its content is a string map from which the image, url and
 * position values are read.
 */
package com.bytedance.read.msg.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class SyncData implements Serializable {
    @SerializedName("MsgID")
    public long msgId;

    @SerializedName("MsgType")
    public int msgType;

    @SerializedName("Extra")
    public String extra;

    @SerializedName("CreateTime")
    public long createTime;

    @SerializedName("ModifyTime")
    public long modifyTime;

    @SerializedName("Content")
    public HashMap<String, String> content;

    public String getPosition() {
        return getString("position");
    }

    /**
     * 从 content 中取出 key 对应的值，没有时返回空字符串。
     */
    private String getString(String key) {
        // A missing map and a missing key both yield an empty string, so the three getters never
        // return null.
        if (content != null) {
            String value = content.get(key);
            return value != null ? value : "";
        }
        return "";
    }

    public String getImage() {
        return getString("image");
    }

    public String getUrl() {
        return getString("url");
    }

}
