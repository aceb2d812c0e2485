package com.bytedance.read.reader.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One chapter's catalog entry as the directory-info request returns it.
 */
public class CatalogDetail {
    @SerializedName("book_id")
    public String bookId;
    @SerializedName("item_id")
    public String itemId;
    @SerializedName("title")
    public String title;
    @SerializedName("origin_title")
    public String originTitle;
    @SerializedName("tts_info")
    public TtsInfo ttsInfo;
}
