/*
 * Request body of getBookInfo; Gson fills bookId from the JSON key bookId.
 */
package com.bytedance.read.hybrid.bridge.methods.bookinfo;

import com.google.gson.annotations.SerializedName;

/**
 * description : 书本信息参数
 */

public class BookInfoParams {

    @SerializedName("bookId")
    public String bookId;

}
