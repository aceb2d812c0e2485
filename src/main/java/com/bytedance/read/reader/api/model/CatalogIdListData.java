package com.bytedance.read.reader.api.model;

import com.bytedance.read.http.model.BookInfoResp;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A book's chapter ids in reading order, with the book's info, as the directory request returns
 * them.
 */
public class CatalogIdListData {
    @SerializedName("item_list")
    public List<String> chapterIds;
    @SerializedName("book_info")
    public BookInfoResp bookInfo;
}
