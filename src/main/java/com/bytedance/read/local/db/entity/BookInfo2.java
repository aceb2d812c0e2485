/*
 * Holds one row of the book_info table: DBManager fills it through the setters when reading and
 * reads it through the getters when inserting, so every field maps to one column. The book id is
 * fixed at construction, while all other fields start as null, 0 or false until set.
 * hasAdPrivilege is not stored and is computed from the reader settings on each call.
 */
package com.bytedance.read.local.db.entity;

/**
 * The stored details of a book: name, cover, author, serial state and when it was synced.
 */
public class BookInfo2 {

    /**
     * The row's primary key, so it cannot change after construction.
     */
    private final String bookId;
    private String bookName;
    private String coverUrl;
    private String author;
    private long updateTime;
    private long syncTime;
    /**
     * Stored as 1 or 0 in the finished column.
     */
    private boolean finished;
    /**
     * Serial counts are kept as text to match their TEXT columns and are not parsed here.
     */
    private String serialCount;
    private String lastSerialCount;
    private String creationStatus;
    private String updateStatus;

    /**
     * Fields not set stay null, 0 or false, and are written as such by DBManager.insertBookInfos.
     */
    public BookInfo2(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getSerialCount() {
        return serialCount;
    }

    public void setSerialCount(String serialCount) {
        this.serialCount = serialCount;
    }

    public String getLastSerialCount() {
        return lastSerialCount;
    }

    public void setLastSerialCount(String lastSerialCount) {
        this.lastSerialCount = lastSerialCount;
    }

    public String getCreationStatus() {
        return creationStatus;
    }

    public void setCreationStatus(String creationStatus) {
        this.creationStatus = creationStatus;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    /**
     * Whether this book is read without ads: by the user's no-ad privilege, as a read-end book,
     * or for the channel.
     */
    public boolean hasAdPrivilege() {
        // Asks the ReaderSettings instance on every call, passing this book's id, so the answer
        // can change without the row changing.
        return com.bytedance.read.reader.ReaderSettings.getInstance().isNoAdBook(bookId);
    }
}
