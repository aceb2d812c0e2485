package com.bytedance.read.reader.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One chapter's text. status 1: content is plain; 0: content is encrypted with the user's key of
 * keyVersion (see ChapterCrypt); 2: the user has no valid key yet and must register one.
 */
public class ChapterData {
    @SerializedName("status")
    public long status;
    @SerializedName("content")
    public String content;
    @SerializedName("name")
    public String name;
    @SerializedName("key_version")
    public long keyVersion;
    @SerializedName("info")
    public Info info;

    public static class Info {
        @SerializedName("title")
        public String title;
        @SerializedName("chapter_id")
        public String chapterId;
        @SerializedName("chapter_name")
        public String chapterName;
    }
}
