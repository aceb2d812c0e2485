/*
 * Gson fills each public field from the JSON key in its SerializedName, and a key missing from the
 * answer leaves the field at its Java default (null, 0 or false).
 */
package com.bytedance.read.pages.mine.api.model;

import com.bytedance.read.user.model.PrivilegeModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's profile, free-ad state and privileges as the server answers them.
 */
public class UserInfoData {
    @SerializedName("user_name")
    public String userName;
    @SerializedName("avatar_url")
    public String avatarUrl;
    @SerializedName("avatar_type")
    public int avatarType;
    @SerializedName("is_vip")
    public boolean vip;
    @SerializedName("gender")
    public int gender;
    @SerializedName("free_ad")
    public boolean freeAd;
    @SerializedName("free_ad_day")
    public float freeAdDay;
    @SerializedName("free_ad_left")
    public long freeAdLeft;
    @SerializedName("free_ad_expire")
    public long freeAdExpire;
    @SerializedName("privileges")
    public List<PrivilegeModel> privileges;

    @Override
    public String toString() {
        // Leaves out avatarUrl, avatarType and vip, so a logged profile shows only the fields
        // listed here.
        return "UserInfoData{userName='" + userName + "', gender=" + gender + ", freeAd=" + freeAd
                + ", freeAdDay=" + freeAdDay + ", freeAdLeft=" + freeAdLeft + ", freeAdExpire="
                + freeAdExpire + ", privileges=" + privileges + '}';
    }
}
