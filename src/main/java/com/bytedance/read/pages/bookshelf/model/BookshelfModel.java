/*
 * Mutable holder for one shelf book as the grid draws it. It combines the server details (id,
 * name, cover, update time, serial count, add type) with local state: reading progress and three
 * badge flags. BookshelfAdapter reads progressRate, inspiresBook, hasUpdate and finished to pick
 * the progress text and the badge.
 */
package com.bytedance.read.pages.bookshelf.model;

/**
 * A book on the shelf as the grid shows it: details, add type, reading progress (-1 = unknown) and
 * the badges (new chapters, finished, read-end book of the incentive privilege).
 */
public class BookshelfModel {
    private String bookId;
    private String bookName;
    private String coverUrl;
    private long updateTime;
    private String serialCount;
    /**
     * 0 when the server gives no add type, as BookIdListData.getAddType returns.
     */
    private int addType;
    /**
     * Starts at -1 so a book whose progress was never set shows as unread; any negative value is
     * treated the same way.
     */
    private float progressRate = -1;
    /**
     * When true, the adapter shows the incentive badge whatever hasUpdate and finished are.
     */
    private boolean inspiresBook;
    private boolean hasUpdate;
    /**
     * Only consulted by the adapter when hasUpdate is true, to choose the finished text over the
     * update text.
     */
    private boolean finished;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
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

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setSerialCount(String serialCount) {
        this.serialCount = serialCount;
    }

    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }

    public float getProgressRate() {
        return progressRate;
    }

    public void setProgressRate(float progressRate) {
        this.progressRate = progressRate;
    }

    public boolean isInspiresBook() {
        return inspiresBook;
    }

    public void setInspiresBook(boolean inspiresBook) {
        this.inspiresBook = inspiresBook;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Leaves out the cover url and the inspiresBook flag.
     */
    @Override
    public String toString() {
        return "BookshelfModel{bookId='" + bookId + "', bookName='" + bookName + "', updateTime=" + updateTime
                + ", serialCount='" + serialCount + "', addType=" + addType + ", progressRate=" + progressRate
                + ", hasUpdate=" + hasUpdate + ", finished=" + finished + '}';
    }
}
