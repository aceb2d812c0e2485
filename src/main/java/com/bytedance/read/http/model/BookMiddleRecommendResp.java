/*
 * Holds an in-reader recommendation or advertisement slot that Gson fills from JSON, with plain
 * getters and one validity check.
 */
package com.bytedance.read.http.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookMiddleRecommendResp implements Serializable {

    @SerializedName("advertisement_id")
    private String advertisementId;
    @SerializedName("book_id")
    private String bookId;
    @SerializedName("book_name")
    private String bookName;
    @SerializedName("button")
    private String button;
    @SerializedName("hint")
    private String hint;
    @SerializedName("image")
    private String image;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;

    public String getAdId() {
        return this.advertisementId;
    }

    public String getBookId() {
        return this.bookId;
    }

    public String getBookName() {
        return this.bookName;
    }

    public String getButton() {
        return this.button;
    }

    public String getHint() {
        return this.hint;
    }

    public String getImage() {
        return this.image;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * This is true only when title, url and image are all null or empty. One non-empty field is
     * enough to make the item valid. bookName, button and hint are never checked.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(this.title) && TextUtils.isEmpty(this.url) && TextUtils.isEmpty(this.image);
    }
}
