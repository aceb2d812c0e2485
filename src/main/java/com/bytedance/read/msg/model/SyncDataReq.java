/*
 * Request body for the sync call. It holds a list of items, and each item names a data type and a
 * sequence range to fetch.
 */
package com.bytedance.read.msg.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SyncDataReq implements Serializable {

    @SerializedName("synclist")
    public final List<Item> list = new ArrayList<>();

    public static class Item implements Serializable {
        @SerializedName("data_type")
        public final int dataType;

        @SerializedName("min_seq")
        public final long minSeq;

        @SerializedName("max_seq")
        public final long maxSeq;

        /**
         * With no upper bound given, maxSeq is Long.MAX_VALUE, so the range is open from minSeq
         * upward.
         */
        public Item(int dataType, long minSeq) {
            this(dataType, minSeq, Long.MAX_VALUE);
        }

        public Item(int dataType, long minSeq, long maxSeq) {
            this.dataType = dataType;
            this.minSeq = minSeq;
            this.maxSeq = maxSeq;
        }
    }
}
