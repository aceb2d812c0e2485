package com.bytedance.read.pages.bookshelf.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the shelf add and delete requests: one batch of book ids.
 */
public class BookIdListRequest {
    @SerializedName("book_ids")
    public List<String> bookIds;

    public BookIdListRequest(List<String> bookIds) {
        this.bookIds = bookIds;
    }
}
