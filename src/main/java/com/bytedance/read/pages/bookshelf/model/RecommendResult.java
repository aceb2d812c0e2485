package com.bytedance.read.pages.bookshelf.model;

import com.bytedance.read.api.bookapi.BookInfo;
import com.bytedance.read.pages.bookshelf.api.model.push.PushInfo;
import com.google.gson.annotations.SerializedName;

/**
 * The shelf's recommendation: a book to show, else an operations message; either may be null.
 */
public class RecommendResult {
    @SerializedName("recommend_book")
    private BookInfo recommendBook;
    @SerializedName("push_info")
    private PushInfo pushInfo;

    public BookInfo getRecommendBook() {
        return recommendBook;
    }

    public PushInfo getPushInfo() {
        return pushInfo;
    }
}
