/*
 * Turns each audio-screen click into a "click" event: the package methods differ only in the
 * position name and the optional type they pass to report, which builds the shared parameters.
 */
package com.bytedance.read.reader.speech;

import android.app.Activity;

import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;

/**
 * Click events of the audio screen, with the book and chapter they concern.
 */
class SpeechReporter {

    static void reportAddShelf(Activity activity, String bookId, Catalog catalog) {
        report(activity, "add_bookshelf", bookId, catalog, null);
    }

    static void reportPlayAction(Activity activity, String bookId, String action, String type, Catalog catalog) {
        report(activity, action, bookId, catalog, type);
    }

    static void reportTimer(Activity activity, String bookId, String category, Catalog catalog) {
        report(activity, "duration", bookId, catalog, category);
    }

    static void reportSpeed(Activity activity, String bookId, String type, Catalog catalog) {
        report(activity, "speed", bookId, catalog, type);
    }

    /**
     * Always adds the reader/audio page, the activity's parent page and the book as a novel; type
     * is added only when non-null, and the chapter only with a catalog, where rank is one-based,
     * so index 0 is sent as rank 1.
     */
    private static void report(Activity activity, String position, String bookId, Catalog catalog, String type) {
        PageRecorder recorder = new PageRecorder("reader", "audio", position, ReportHelper.getParentPage(activity))
                .addParam("parent_type", "novel").addParam("parent_id", bookId);
        if (type != null) {
            recorder.addParam("type", type);
        }
        if (catalog != null) {
            recorder.addParam("item_id", catalog.getChapterId()).addParam("rank", catalog.getIndex() + 1);
        }
        EventReporter.report("click", recorder);
    }
}
