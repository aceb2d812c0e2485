package com.bytedance.read.pages.bookshelf.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The server's shelf: its book ids in the server's order and how each was added (2 = by operations).
 */
public class BookIdListData {
    @SerializedName("book_ids")
    public List<String> bookIds;
    @SerializedName("add_types")
    public Map<String, Integer> addTypes;

    public int getAddType(String bookId) {
        Integer addType = addTypes == null ? null : addTypes.get(bookId);
        return addType == null ? 0 : addType;
    }

    @Override
    public String toString() {
        return "BookIdListData{bookIds=" + bookIds + ", addTypes=" + addTypes + '}';
    }
}
