/*
 * Holds one parsed ad response: request id, return code and message, the list of material entries,
 * the raw response JSON and a long value kept as mRequestAfter, all filled through setters.
 */
package com.bytedance.sdk.openadsdk.core.model;

import java.util.ArrayList;
import java.util.List;

/***
 *  广告信息相关
 */

public class AdInfo {
    private String mRequestId;
    private int mRet;
    private String mMessage;
    private List<MaterialMeta> mMaterialMeta;
    private String mResponseJson;
    private long mRequestAfter;

    public AdInfo(){
        // Starts with an empty list so addMaterialMeta works before any setMaterialMeta call.
        mMaterialMeta = new ArrayList<>();
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

    public int getRet() {
        return mRet;
    }

    public void setRet(int ret) {
        this.mRet = ret;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    /**
     * Returns the list held by this object, so changes made through it show up here.
     */
    public List<MaterialMeta> getMaterialMeta() {
        return mMaterialMeta;
    }

    public void addMaterialMeta(MaterialMeta materialMeta) {
        this.mMaterialMeta.add(materialMeta);
    }

    public void setMaterialMeta(List<MaterialMeta> materialMeta) {
        // Replaces the list reference; passing null makes a later addMaterialMeta throw a
        // NullPointerException.
        this.mMaterialMeta = materialMeta;
    }

    public String getResponseJson() {
        return mResponseJson;
    }

    public void setResponseJson(String responseJson) {
        this.mResponseJson = responseJson;
    }

    public long getRequestAfter() {
        return mRequestAfter;
    }

    public void setRequestAfter(long after) {
        this.mRequestAfter = after;
    }
}
