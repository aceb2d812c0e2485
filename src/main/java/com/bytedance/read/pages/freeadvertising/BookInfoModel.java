/*
 * Holds one book of the free-ad screen as the constructor receives it. Every field is final except
 * the shelf state, which setInBookshelf can change after creation. The three impression getters
 * give AbsBookImpressionItem the impression id, the recommend info and bookId, which doubles as
 * the impression book id.
 */
package com.bytedance.read.pages.freeadvertising;

import com.bytedance.read.base.impression.book.AbsBookImpressionItem;

/**
 * A book of the free-ad screen, taken from the server's book info; inBookshelf is "1" when the book
 * is on the shelf.
 */
public class BookInfoModel extends AbsBookImpressionItem {
    private final String abstractX;
    private final String author;
    private final String bookId;
    private final String bookName;
    private final String thumbUrl;
    /**
     * Not final, so the same item can be marked as on the shelf after the book is added.
     */
    private String inBookshelf;
    private final String readCount;
    private final String impressionId;
    private final String recommendInfo;

    /**
     * Values are stored as given, with no null or format checks; readCount stays a string as
     * received.
     */
    public BookInfoModel(String abstractX, String author, String bookId, String bookName, String thumbUrl,
                         String inBookshelf, String readCount, String impressionId, String recommendInfo) {
        this.abstractX = abstractX;
        this.author = author;
        this.bookId = bookId;
        this.bookName = bookName;
        this.thumbUrl = thumbUrl;
        this.inBookshelf = inBookshelf;
        this.readCount = readCount;
        this.impressionId = impressionId;
        this.recommendInfo = recommendInfo;
    }

    public String getAbstractX() {
        return abstractX;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getInBookshelf() {
        return inBookshelf;
    }

    public void setInBookshelf(String inBookshelf) {
        this.inBookshelf = inBookshelf;
    }

    public String getReadCount() {
        return readCount;
    }

    @Override
    public String getImpressionId() {
        return impressionId;
    }

    @Override
    public String getImpressionBookId() {
        return bookId;
    }

    @Override
    public String getImpressionRecommendInfo() {
        return recommendInfo;
    }
}
