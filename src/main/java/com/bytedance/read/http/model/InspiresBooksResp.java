/*
 * Pairs a list of BookInfoResp with a left_time value, both final and set once by the constructor.
 */
package com.bytedance.read.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InspiresBooksResp implements Serializable {

    /**
     * This key is camelCase in the JSON, unlike left_time, so the annotation must keep that exact
     * spelling.
     */
    @SerializedName("bookList")
    public final List<BookInfoResp> bookList;

    @SerializedName("left_time")
    public final long leftTime;

    public InspiresBooksResp(List<BookInfoResp> bookList, long leftTime) {
        this.bookList = bookList;
        this.leftTime = leftTime;
    }

    @Override
    public String toString() {
        return "InspiresBooksResp{" +
                "bookList=" + bookList +
                ", leftTime=" + leftTime +
                '}';
    }
}
