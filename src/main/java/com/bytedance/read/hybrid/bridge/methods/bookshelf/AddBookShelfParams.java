package com.bytedance.read.hybrid.bridge.methods.bookshelf;

import com.google.gson.annotations.SerializedName;

/**
 * description : 添加书架参数
 */

public class AddBookShelfParams {

    /**
     * Gson fills this from the page's "bookId" key.
     */
    @SerializedName("bookId")
    public String bookId;

}
