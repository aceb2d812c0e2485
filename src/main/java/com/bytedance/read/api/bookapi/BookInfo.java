/*
 * Gson model of one book's details, also used as an impression item. The status fields stay raw
 * ints and are read through helper methods. The impression getters map to bookId, recommendInfo
 * and recommendGroupId.
 */
package com.bytedance.read.api.bookapi;

import com.bytedance.read.base.impression.book.AbsBookImpressionItem;
import com.google.gson.annotations.SerializedName;

public class BookInfo extends AbsBookImpressionItem {
    @SerializedName("book_id")
    public String bookId;
    @SerializedName("book_name")
    public String bookName;
    @SerializedName("thumb_url")
    public String thumbUrl;
    @SerializedName("author")
    public String author;
    @SerializedName("category")
    public String category;
    /**
     * Gson leaves int fields at 0 when the key is absent, so a missing count reads as 0.
     */
    @SerializedName("word_number")
    public int wordNumber;
    @SerializedName("tags")
    public String tags;
    @SerializedName("read_count")
    public String readCount;
    @SerializedName("in_bookshelf")
    public int inBookshelf;
    @SerializedName("genre")
    public int genreType;
    @SerializedName("abstract")
    public String abstraction;
    @SerializedName("creation_status")
    public int creationStatus;
    @SerializedName("update_status")
    public int updateStatus;
    @SerializedName("serial_count")
    public int serialCount;
    @SerializedName("first_chapter_title")
    public String firstChapterTitle;
    @SerializedName("second_chapter_item_id")
    public String secondChapterItemId;
    @SerializedName("first_chapter_item_id")
    public String firstChapterItemId;
    @SerializedName("first_chapter_group_id")
    public String firstChapterGroupId;
    @SerializedName("last_chapter_title")
    public String lastChapterTitle;
    @SerializedName("last_chapter_item_id")
    public String lastChapterItemId;
    @SerializedName("last_chapter_group_id")
    public String lastChapterGroupId;
    @SerializedName("copyright_info")
    public String copyrightInfo;
    @SerializedName("content")
    public String content;
    @SerializedName("default_tab")
    public int defaultTab;
    @SerializedName("recommend_group_id")
    public String recommendGroupId;
    @SerializedName("recommend_info")
    public String recommendInfo;

    public boolean isCreationStatusFinished() {
        // Only 0 counts as finished. A response without creation_status also leaves the field at
        // 0, so it reads as finished too.
        return creationStatus == 0;
    }

    public boolean isInBookshelf() {
        // Only the exact value 1 means the book is on the shelf. A value of 0, any other value, or
        // a missing field reads as not on the shelf.
        return inBookshelf == 1;
    }

    @Override
    public String getImpressionBookId() {
        return bookId;
    }

    @Override
    public String getImpressionRecommendInfo() {
        return recommendInfo;
    }

    @Override
    public String getImpressionId() {
        // The impression id is the recommendation group id, not the book id, and it is null when
        // the response lacks it.
        return recommendGroupId;
    }
}
