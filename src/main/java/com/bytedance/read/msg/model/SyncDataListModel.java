/*
 * Gson model for one sync result group: a data type, its messages, a code, the sequence range
 * covered and whether more remain.
 */
package com.bytedance.read.msg.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SyncDataListModel implements Serializable {

    @SerializedName("data_type")
    public int dataType;

    @SerializedName("data")
    public List<SyncData> data;

    @SerializedName("message_code")
    public int messageCode;

    @SerializedName("min_seq")
    public long minSeq;

    @SerializedName("max_seq")
    public long maxSeq;

    @SerializedName("has_more")
    public boolean hasMore;
}
