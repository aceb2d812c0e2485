/*
 * Gson fills this holder from the server's JSON keys, and it is stored through Java serialization.
 * Only isForever and available derive anything from the raw fields; the other getters return what
 * was stored.
 */
package com.bytedance.read.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A privilege of the user (no ads, listening, inspire books) as the server lists it; kept in
 * LocalStorage. Times are in seconds.
 */
public class PrivilegeModel implements Serializable {
    /**
     * Kept fixed so stored copies still read back after compatible field changes; changing it
     * makes earlier stored copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("extra")
    private String extra;
    @SerializedName("left_time")
    private int leftTime;
    @SerializedName("expire_time")
    private long expireTime;
    @SerializedName("is_forever")
    private int isForever;
    private InspiresBookPrivilege inspiresBookPrivilege;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Only the exact value 1 counts; 0 or any other number means not forever.
     */
    public boolean isForever() {
        return isForever == 1;
    }

    public void setIsForever(int isForever) {
        this.isForever = isForever;
    }

    /** Held for good, or not yet past its expire time. */
    public boolean available() {
        // Millis are cut to whole seconds before the strict comparison: at 5,999 ms, now is 5, so
        // an expireTime of 5 is unavailable and an expireTime of 6 is available.
        return isForever() || expireTime > System.currentTimeMillis() / 1000;
    }

    public InspiresBookPrivilege getInspiresBookPrivilege() {
        return inspiresBookPrivilege;
    }

    public void setInspiresBookPrivilege(InspiresBookPrivilege inspiresBookPrivilege) {
        this.inspiresBookPrivilege = inspiresBookPrivilege;
    }

    @Override
    public String toString() {
        // This leaves out extra and the inspire-book privilege.
        return "PrivilegeModel{id='" + id + "', name='" + name + "', leftTime=" + leftTime
                + ", expireTime=" + expireTime + ", isForever=" + isForever + '}';
    }

    /** The extra of the inspire-books privilege: the books read to the end. */
    public static class InspiresBookPrivilege implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Gson leaves this null when the JSON has no such key.
         */
        @SerializedName("read_end_book_ids")
        public List<String> readEndBookIds;
    }
}
