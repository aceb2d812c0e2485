package com.bytedance.read.local.db.entity;

/**
 * A book on the shelf: when it was put there and how (add type 2 = by operations).
 */
public class BookshelfRecord {

    private final String bookId;
    private long updateTime;
    private int addType;

    public BookshelfRecord(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }
}
