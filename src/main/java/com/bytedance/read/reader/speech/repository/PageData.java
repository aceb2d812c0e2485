package com.bytedance.read.reader.speech.repository;

import android.text.TextUtils;

import com.bytedance.read.api.bookapi.BookInfo;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.reader.model.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the audio screen shows of one book: its detail, its chapters with the current one, and
 * books recommended beside it. repository is the one that loaded it.
 */
public class PageData {
    public BookInfo bookInfo;
    public List<Catalog> catalogs = new ArrayList<>();
    public int currentIndex;
    public String chapterId;
    public boolean bound;
    public SpeechRepository repository;
    public List<BookInfoResp> recommends = new ArrayList<>();

    public Catalog getCatalog(String chapterId) {
        for (Catalog catalog : catalogs) {
            if (TextUtils.equals(chapterId, catalog.getChapterId())) {
                return catalog;
            }
        }
        return null;
    }
}
