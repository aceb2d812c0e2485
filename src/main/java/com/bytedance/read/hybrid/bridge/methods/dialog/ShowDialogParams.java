/*
 * Gson target for the dialog call's JSON arguments. A null or empty field leaves that part of the
 * dialog unset.
 */
package com.bytedance.read.hybrid.bridge.methods.dialog;

import com.google.gson.annotations.SerializedName;

public class ShowDialogParams {

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("okText")
    public String okText;

    @SerializedName("cancelText")
    public String cancelText;

}
