/*
 * Keeps a process-wide list of open reader activities, each paired with its catalog manager, in
 * registration order. Each lookup first drops entries whose activity is finishing or destroyed,
 * then treats the most recently registered entry left as the current reader. When no entry
 * remains, lookups return null, or an empty string for chapter names.
 */
package com.bytedance.read.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 追踪阅读器信息
 */
public class ReaderTracker {

    @SuppressLint("StaticFieldLeak")
    private final static ReaderTracker instance = new ReaderTracker();

    /**
     * 追踪到的所有阅读器
     */
    private final LinkedList<TrackedReader> readers = new LinkedList<>();

    public static ReaderTracker getInstance() {
        return instance;
    }

    private ReaderTracker() {
    }

    @Nullable
    public String getCurrentBookId() {
        TrackedReader reader = getCurrentEntry();
        if (reader == null) {
            return null;
        }
        return reader.reader.getBookId();
    }

    /**
     * Appends without checking for duplicates, so registering the same activity twice adds two
     * entries.
     */
    public void register(Activity activity, CatalogManager manager) {
        readers.add(new TrackedReader(activity, manager));
    }

    @Nullable
    public Activity getCurrentActivity() {
        TrackedReader entry = getCurrentEntry();
        if (entry == null) {
            return null;
        }
        return entry.activity;
    }

    @NonNull
    public String getChapterName(String chapterId) {
        TrackedReader entry = getCurrentEntry();
        if (entry == null) {
            return "";
        }
        CatalogManager manager = entry.reader;
        if (manager == null) {
            return "";
        }
        Catalog catalog = manager.getCatalog(chapterId);
        if (catalog == null) {
            return "";
        }
        return catalog.getName();
    }

    @Nullable
    public PageRecorder getPageRecorder() {
        return ReportHelper.getPageRecorder((Object) getCurrentActivity());
    }

    public void removeFinished() {
        // Removing through the iterator lets entries be deleted during the loop without a
        // ConcurrentModificationException.
        Iterator<TrackedReader> it = readers.iterator();
        while (it.hasNext()) {
            TrackedReader reader = it.next();
            if (reader.activity.isFinishing() || reader.activity.isDestroyed()) {
                it.remove();
            }
        }
    }

    /**
     * Prunes first so a finished activity is never returned; for example, if A then B register and
     * B finishes, A becomes current again.
     */
    @Nullable
    private TrackedReader getCurrentEntry() {
        removeFinished();
        if (readers.isEmpty()) {
            return null;
        }
        return readers.getLast();
    }

    private static class TrackedReader {
        final Activity activity;
        final CatalogManager reader;

        private TrackedReader(Activity activity, CatalogManager reader) {
            this.activity = activity;
            this.reader = reader;
        }
    }
}
