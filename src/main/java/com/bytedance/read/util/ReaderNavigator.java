package com.bytedance.read.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.read.pages.interest.LabelSelectionActivity;
import com.bytedance.read.pages.main.MainFragmentActivity;

import com.bytedance.read.hybrid.HybridUrls;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.router.Router;

/**
 * Opens the app's screens by route (a screen's route is the meta-data "route" of its manifest
 * entry): the reader "//reader", book detail "//detail", the main screen "//main" on a tab, search
 * "//search", the free-ad books "//free_ad_books", web pages "//webview".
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
        Router.buildRoute(context, "//main").withParam(MainFragmentActivity.KEY_TAB, MainFragmentActivity.TAB_BOOKMALL).open();
    }

    public static void openBookshelf(Context context, PageRecorder recorder) {
        Router.buildRoute(context, "//main").withParam(MainFragmentActivity.KEY_TAB, MainFragmentActivity.TAB_BOOKSHELF).open();
    }

    public static void openMoreRecommend(Context context, PageRecorder recorder) {
        openBookMall(context, recorder);
    }

    public static void navigateToDetail(Context context, String bookId, PageRecorder recorder) {
        openBookDetail(context, bookId, recorder);
    }

    public static void openSearch(Context context, PageRecorder recorder) {
        Router.buildRoute(context, "//search").open();
    }

    /** The free-ad books of the inspire privilege. */
    public static void openPrivilegePage(Context context, PageRecorder recorder) {
        Router.buildRoute(context, "//free_ad_books").open();
    }

    /** A web url opens in the web screen; an app route ("//name" or "scheme://name?...") opens its screen. */
    public static void openUrl(Context context, String url, PageRecorder recorder) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Router.buildRoute(context, "//webview").withParam("url", url).open();
        } else {
            Router.buildRoute(context, url).open();
        }
    }

    /** The sign-in screen "//login". */
    public static void openLogin(Context context, PageRecorder recorder) {
        Router.buildRoute(context, "//login").open();
    }

    /** The reading history "//reading_history". */
    public static void openReadingHistory(Context context, PageRecorder recorder) {
        Router.buildRoute(context, "//reading_history").open();
    }

    /** The reading preferences: the label selection screen "//label_selection". */
    public static void openReadingPreferences(Context context, boolean isFirstStart, PageRecorder recorder) {
        Router.buildRoute(context, "//label_selection").open();
    }

    public static void openHelp(Context context) {
        Router.buildRoute(context, HybridUrls.getInstance().getHelpUrl()).open();
    }

    public static void openFeedback(Context context) {
        Router.buildRoute(context, HybridUrls.getInstance().getFeedbackUrl()).open();
    }

    /** The about page, in the web screen. */
    public static void openAbout(Context context) {
        Router.buildRoute(context, "//webview").withParam("url", "https://web.reader.example/reading_offline/webview/about.html").open();
    }

    /** Opens the main screen on the tab it shows (its default tab when it starts). */
    public static void openMain(Context context, PageRecorder recorder) {
        start(context, new Intent(context, MainFragmentActivity.class)
                .putExtra(ReportHelper.KEY_ENTER_FROM, recorder));
    }

    /** Opens the reading preference screen; with openMain it opens the main screen when done. */
    public static void openLabelSelection(Context context, boolean openMain, PageRecorder recorder) {
        start(context, new Intent(context, LabelSelectionActivity.class)
                .putExtra(LabelSelectionActivity.KEY_OPEN_MAIN, openMain)
                .putExtra(ReportHelper.KEY_ENTER_FROM, recorder));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
