/*
 * Immutable pair of a book id and an interest string, read by Gson from the "book_id" and
 * "book_interest" keys. isValid requires both to be non-null, and toString formats them for logs.
 */
package com.bytedance.read.pages.splash;

import com.google.gson.annotations.SerializedName;

public class BookPropertyModel {

    @SerializedName(value = ("book_id"))
    public final String bookId;
    @SerializedName(value = ("book_interest"))
    public final String bookInterest;

    public BookPropertyModel(String bookId, String bookInterest) {
        this.bookId = bookId;
        this.bookInterest = bookInterest;
    }

    public boolean isValid() {
        return bookId != null && bookInterest != null;
    }

    @Override
    public String toString() {
        return "BookPropertyModel{" +
                "bookId='" + bookId + '\'' +
                ", bookInterest='" + bookInterest + '\'' +
                '}';
    }
}
