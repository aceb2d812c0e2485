/*
 * Gson model for one page of search results. It holds the echoed keyword and a list of books, and
 * each book carries its id, name, author, abstract and cover url.
 */
package com.bytedance.read.pages.bookmall.search.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of search results; keyword echoes the searched text.
 */
public class SearchResult {
    @SerializedName("keyword")
    public String keyword;
    @SerializedName("items")
    public List<SearchResultItem> items;

    public static class SearchResultItem {
        @SerializedName("book_id")
        public String bookId;
        @SerializedName("book_name")
        public String bookName;
        @SerializedName("author")
        public String author;
        /**
         * Named abstractX because abstract is a Java keyword; the SerializedName still maps it
         * from the abstract field.
         */
        @SerializedName("abstract")
        public String abstractX;
        @SerializedName("thumb_url")
        public String thumbUrl;
    }
}
