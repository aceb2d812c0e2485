package com.bytedance.read.hybrid.bridge.methods.bookshelf;

import com.google.gson.annotations.SerializedName;

/**
 * description : 添加书架返回值
 */

public class AddBookShelfResp {

    /**
     * 0 when the book was added, 1 when adding failed.
     */
    @SerializedName("code")
    public final int code;

    @SerializedName("msg")
    public final String msg;

    public AddBookShelfResp(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
