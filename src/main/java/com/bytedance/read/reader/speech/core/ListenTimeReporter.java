package com.bytedance.read.reader.speech.core;

import android.os.SystemClock;

import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;

/**
 * Times listening while a chapter plays and reports each finished segment (seconds, chapter,
 * whether the app was in the background) as a "listen" event.
 */
public class ListenTimeReporter {
    private static final ListenTimeReporter INSTANCE = new ListenTimeReporter();
    private long startTime;
    private boolean background;

    public static ListenTimeReporter getInstance() {
        return INSTANCE;
    }

    public void onForeground() {
        background = false;
    }

    public void onBackground() {
        background = true;
    }

    public void onPlayStart() {
    }

    public void startTiming() {
        if (startTime == 0) startTime = SystemClock.elapsedRealtime();
    }

    public void restartTiming() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stopTiming() {
        startTime = 0;
    }

    public void report(Catalog catalog) {
        send(catalog, background);
    }

    /** Reports the segment that ran before the switch; wasBackground tells where it ran. */
    public void reportOnSwitch(Catalog catalog, boolean toBackground) {
        send(catalog, !toBackground);
    }

    private void send(Catalog catalog, boolean inBackground) {
        if (startTime == 0 || catalog == null) return;
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        EventReporter.report("listen", new PageRecorder("reader", "audio", "listen", null)
                .addParam("book_id", catalog.getBookId()).addParam("item_id", catalog.getChapterId())
                .addParam("duration", seconds).addParam("is_background", inBackground ? 1 : 0));
    }
}
