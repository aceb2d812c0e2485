package com.bytedance.read.progress.api.model;

import com.google.gson.annotations.SerializedName;

/** A book's reading progress as the server keeps it; update time in epoch seconds, as text. */
public class RemoteProgress {
    @SerializedName("book_id")
    public String bookId;
    @SerializedName("chapter_id")
    public String chapterId;
    @SerializedName("update_time")
    public String updateTime;
    @SerializedName("progress")
    public String progress;
    @SerializedName("position")
    public String position;
}
