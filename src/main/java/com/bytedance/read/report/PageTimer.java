package com.bytedance.read.report;

import android.os.SystemClock;

/**
 * Measures how long a page is shown: the time between start and stop, summed over repeats. A
 * second start while running is ignored.
 */
public class PageTimer {

    private long total;
    private long startedAt = -1;

    public void reset() {
        total = 0;
        startedAt = -1;
    }

    public void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        if (startedAt >= 0) {
            total += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    /** Stops the timer and returns the stay time. */
    public long end() {
        stop();
        return total;
    }

    /** The stay time so far in milliseconds, the running span included. */
    public long getStayTime() {
        return startedAt < 0 ? total : total + SystemClock.elapsedRealtime() - startedAt;
    }
}
