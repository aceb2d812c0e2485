package com.bytedance.read.local.db.entity;

/**
 * Reading progress of one book: the chapter and page, the percentage read, whether it is synced
 * with the server (syncStatus 1) and when it last changed.
 */
public class ProgressRecord {

    private final String bookId;
    private String chapterId;
    private final int chapterIndex;
    private String position;
    private final int pageIndex;
    private int syncStatus;
    private long updateTime;
    private float progress;

    public ProgressRecord(String bookId, String chapterId, int chapterIndex, String position,
                          int pageIndex, int syncStatus, long updateTime, float progress) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
        this.position = position;
        this.pageIndex = pageIndex;
        this.syncStatus = syncStatus;
        this.updateTime = updateTime;
        this.progress = progress;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    /** The position in the chapter; the reader stores the chapter name here. */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getChapterName() {
        return position;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** The share read as the reading history shows it, e.g. "已读35%". */
    public String getProgressText() {
        return "已读" + Math.round(progress * 100) + "%";
    }

    /** The chapter's number in the book, from 1. */
    public int getRank() {
        return chapterIndex + 1;
    }

    /** The same share read, 0 to 1, as the shelf reads it. */
    public float getProgressRate() {
        return progress;
    }

    @Override
    public String toString() {
        return "ProgressRecord{bookId=" + bookId + ", chapterId=" + chapterId + ", chapterIndex=" + chapterIndex
                + ", pageIndex=" + pageIndex + ", syncStatus=" + syncStatus + ", updateTime=" + updateTime
                + ", progress=" + progress + '}';
    }
}
