/*
 * Gson model of a book's directory response: the book's info and the ids of all its items.
 */
package com.bytedance.read.api.bookapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookDirectory {
    @SerializedName("book_info")
    public BookInfo bookInfo;
    @SerializedName("item_list")
    public List<String> itemList;
}
