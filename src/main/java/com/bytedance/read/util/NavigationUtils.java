/*
 * Each method passes its arguments straight to the ReaderNavigator method of the same name, so a
 * null chapterId or recorder is handled there.
 */
package com.bytedance.read.util;

import android.content.Context;

import com.bytedance.read.report.PageRecorder;

/**
 * The name the listening screens use for {@link ReaderNavigator}.
 */
public class NavigationUtils {

    public static void openReader(Context context, String bookId, String chapterId, PageRecorder recorder) {
        ReaderNavigator.openReader(context, bookId, chapterId, recorder);
    }

    public static void openBookshelf(Context context, PageRecorder recorder) {
        ReaderNavigator.openBookshelf(context, recorder);
    }
}
