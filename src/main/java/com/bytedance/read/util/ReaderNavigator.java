package com.bytedance.read.util;

import android.content.Context;

import com.bytedance.read.report.PageRecorder;
import com.bytedance.router.Router;

/**
 * Opens the app's screens by route (a screen's route is the meta-data "route" of its manifest
 * entry): the reader "//reader", book detail "//detail", the main screen "//main" on a tab.
 */
public class ReaderNavigator {

    public static void openReader(Context context, String bookId, PageRecorder recorder) {
        openReader(context, bookId, null, recorder);
    }

    /**
     * Opens the reader on the book; on chapterId if given, else where the user left off.
     */
    public static void openReader(Context context, String bookId, String chapterId, PageRecorder recorder) {
        Router.buildRoute(context, "//reader").withParam("bookId", bookId).withParam("chapterId", chapterId).open();
    }

    public static void openBookDetail(Context context, String bookId, PageRecorder recorder) {
        Router.buildRoute(context, "//detail").withParam("bookId", bookId).open();
    }

    public static void openBookMall(Context context, PageRecorder recorder) {
        Router.buildRoute(context, "//main").withParam("tab", "bookmall").open();
    }

    public static void openBookshelf(Context context, PageRecorder recorder) {
        Router.buildRoute(context, "//main").withParam("tab", "bookshelf").open();
    }

    public static void openMoreRecommend(Context context, PageRecorder recorder) {
        openBookMall(context, recorder);
    }
}
