/*
 * A serializable catalog entry: book and chapter ids are fixed at construction, while name, index,
 * TTS info and update time can be changed later. Whether a chapter can be listened to depends only
 * on its TTS speaker list.
 */
package com.bytedance.read.reader.model;

import com.bytedance.read.reader.api.model.TtsInfo;

import java.io.Serializable;

/**
 * One chapter entry of a book's catalog. Kept in local storage as part of a Serializable list.
 */
public class Catalog implements Serializable {
    private final String bookId;
    private final String chapterId;
    private String name;
    /**
     * 0 until setIndex is called; the constructors don't set it.
     */
    private int index;
    private TtsInfo ttsInfo;
    /**
     * 0 until setUpdateTime is called.
     */
    private long updateTime;

    /**
     * For an entry known only by id: the name is "" and there is no TTS info, so hasTts is false.
     */
    public Catalog(String bookId, String chapterId) {
        this(bookId, chapterId, "", null);
    }

    public Catalog(String bookId, String chapterId, String name, TtsInfo ttsInfo) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.name = name;
        this.ttsInfo = ttsInfo;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public TtsInfo getTtsInfo() {
        return ttsInfo;
    }

    public void setTtsInfo(TtsInfo ttsInfo) {
        this.ttsInfo = ttsInfo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * True only if there is at least one speaker; a null info, a null list or an empty list all
     * give false.
     */
    public boolean hasTts() {
        return ttsInfo != null && ttsInfo.speakerList != null && !ttsInfo.speakerList.isEmpty();
    }

    @Override
    public String toString() {
        // ttsInfo and updateTime are left out of the text.
        return "Catalog{bookId=" + bookId + ", chapterId=" + chapterId + ", name=" + name + ", index=" + index + "}";
    }
}
