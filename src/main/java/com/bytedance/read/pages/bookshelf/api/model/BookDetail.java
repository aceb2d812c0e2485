package com.bytedance.read.pages.bookshelf.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The details of one shelf book as the shelf detail request answers them.
 */
public class BookDetail {
    @SerializedName("book_id")
    public String bookId;
    @SerializedName("book_name")
    public String bookName;
    @SerializedName("cover_url")
    public String coverUrl;
    @SerializedName("update_time")
    public long updateTime;
    @SerializedName("serial_count")
    public String serialCount;
    @SerializedName("creation_status")
    public String creationStatus;

    /**
     * Creation status 0 is finished, as in {@link com.bytedance.read.api.bookapi.BookInfo}.
     */
    public boolean isFinished() {
        return "0".equals(creationStatus);
    }
}
