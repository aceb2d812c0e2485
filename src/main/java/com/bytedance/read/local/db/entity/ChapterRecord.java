package com.bytedance.read.local.db.entity;

/**
 * A chapter's text as cached by the reader (stored as JSON): its ids, title, name, content and
 * the key version of encrypted content (Long.MIN_VALUE when plain).
 */
public class ChapterRecord {

    public String bookId;
    public String chapterId;
    public String title;
    public String chapterName;
    public String content;
    public long keyVersion;

    public ChapterRecord(String bookId, String chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }
}
