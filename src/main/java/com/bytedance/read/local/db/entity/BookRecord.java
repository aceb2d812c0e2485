package com.bytedance.read.local.db.entity;

/**
 * One entry of the reading history: the book, its title and cover, the chapter last read and when.
 */
public class BookRecord {

    private final String bookId;
    private final String title;
    private final String coverUrl;
    private final String chapterName;
    private final long readTime;

    public BookRecord(String bookId, String title, String coverUrl, String chapterName, long readTime) {
        this.bookId = bookId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.chapterName = chapterName;
        this.readTime = readTime;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getChapterName() {
        return chapterName;
    }

    public long getReadTime() {
        return readTime;
    }
}
