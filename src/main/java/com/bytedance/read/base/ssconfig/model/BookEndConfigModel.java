/*
 * Gson model for the book_end_inspires_books setting, with two public int fields read from
 * has_inspires_books and book_free_time, each 0 when the JSON omits it, and a toString that prints
 * both.
 */
package com.bytedance.read.base.ssconfig.model;

import com.google.gson.annotations.SerializedName;

public class BookEndConfigModel {
    @SerializedName("has_inspires_books")
    public int hasInspiresBooks;

    @SerializedName("book_free_time")
    public int bookFreeTime;


    @Override
    public String toString() {
        return "BookEndConfigModel{" +
                "hasInspiresBooks=" + hasInspiresBooks +
                ", bookFreeTime=" + bookFreeTime +
                '}';
    }
}
