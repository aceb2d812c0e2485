package com.bytedance.read.pages.bookmall.search.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One set of hot words; timestamp (ms) orders the sets so that a late answer can be dropped.
 */
public class HotWordResult {
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("items")
    public List<HotWordItem> items;

    /** A hot word; type 1 opens the book bookId instead of searching the word. */
    public static class HotWordItem {
        @SerializedName("type")
        public int type;
        @SerializedName("book_id")
        public String bookId;
        @SerializedName("word")
        public String word;
    }
}
