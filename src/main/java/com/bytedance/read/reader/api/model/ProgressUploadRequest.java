/*
 * Gson-serialized body for the progress upload; each item is one book's chapter, progress and
 * position, all kept as strings. All fields are final and set only through the constructors.
 */
package com.bytedance.read.reader.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Body of the progress upload: one item per book. */
public class ProgressUploadRequest {
    /**
     * Serialized under book_list; the list is stored as given, not copied.
     */
    @SerializedName("book_list")
    public final List<ProgressUploadItem> bookList;

    public ProgressUploadRequest(List<ProgressUploadItem> bookList) {
        this.bookList = bookList;
    }

    public static class ProgressUploadItem {
        @SerializedName("book_id")
        public final String bookId;
        @SerializedName("chapter_id")
        public final String chapterId;
        @SerializedName("progress")
        public final String progress;
        @SerializedName("position")
        public final String position;

        /**
         * All four values go to the server as text, so callers must format numbers themselves.
         */
        public ProgressUploadItem(String bookId, String chapterId, String progress, String position) {
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.progress = progress;
            this.position = position;
        }
    }
}
