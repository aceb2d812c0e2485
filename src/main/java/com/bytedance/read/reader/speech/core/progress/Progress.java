package com.bytedance.read.reader.speech.core.progress;

import android.text.TextUtils;

import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.core.SpeechDataManager;

/**
 * Listening position and length of a chapter in ms, as the player knows them: the chapter that
 * is loaded answers from the player, any other 0.
 */
public class Progress {

    public static int getProgress(String bookId, String chapterId) {
        return isCurrent(bookId, chapterId) ? SpeechDataManager.getInstance().getPosition() : 0;
    }

    public static int getDuration(String bookId, String chapterId) {
        return isCurrent(bookId, chapterId) ? SpeechDataManager.getInstance().getDuration() : 0;
    }

    private static boolean isCurrent(String bookId, String chapterId) {
        Catalog catalog = SpeechDataManager.getInstance().getCurrentCatalog();
        return catalog != null && TextUtils.equals(bookId, SpeechDataManager.getInstance().getBookId())
                && TextUtils.equals(chapterId, catalog.getChapterId());
    }
}
