/*
 * Mutable row model for one reading record, keyed by an immutable book id and filled in two passes
 * by RecordRepository: book fields come from a book record, then progress fields from a matching
 * progress record. Fields that are never set stay null, and rank stays 0. RecordViewHolder reads
 * progress to choose between the progress text and the chapter name.
 */
package com.bytedance.read.pages.record.model;

public class RecordItem {

    private final String bookId;
    private int rank;

    // book record detail
    private String title;
    private String coverUrl;
    private String chapterName;

    // progress record detail
    private String progress;
    private String progressText;

    public RecordItem(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getProgress() {
        return progress;
    }


    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }
}
