package com.bytedance.read.reader.speech.repository;

import io.reactivex.Single;

/**
 * Loads what the audio screen shows of a book.
 */
public interface SpeechRepository {
    Single<PageData> loadPageData(String bookId);

    /**
     * Fills in the chapters of the last loaded book that still lack their details; true if any
     * changed.
     */
    Single<Boolean> refreshCatalogs();

    /**
     * Replaces pageData's recommendations with the server's; true if there are any.
     */
    Single<Boolean> refreshRecommends(PageData pageData);
}
