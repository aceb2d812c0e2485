package com.bytedance.read.pages.bookmall.search.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Suggestions for what has been typed; keyword echoes the text they were asked for.
 */
public class SuggestResult {
    @SerializedName("keyword")
    public String keyword;
    @SerializedName("items")
    public List<SuggestItem> items;

    public static class SuggestItem {
        @SerializedName("word")
        public String word;
    }
}
