/*
 * Builds a request body carrying a book id, an item id and a duration, all as longs, serialized
 * under snake_case keys and immutable after construction.
 */
package com.bytedance.read.http.request;

import com.google.gson.annotations.SerializedName;

public class GetInspiresBooksReq {

    @SerializedName("book_id")
    public final long bookId;

    @SerializedName("duration")
    public final long duration;

    @SerializedName("item_id")
    public final long itemId;

    /**
     * Parameter order is bookId, duration, itemId. Because all three are long, swapping them
     * compiles without error.
     */
    public GetInspiresBooksReq(long bookId, long duration, long itemId) {
        this.bookId = bookId;
        this.duration = duration;
        this.itemId = itemId;
    }

    @Override
    public String toString() {
        return "GetInspiresBooksReq{" +
                "bookId=" + bookId +
                ", duration=" + duration +
                ", itemId=" + itemId +
                '}';
    }
}
