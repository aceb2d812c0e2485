package com.ss.android.agilelogger;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's file logger: nothing is buffered, so flushing does nothing and there
 * are no log files to hand over.
 */
public class AgileLogger {

    public static void flush() {
    }

    public static void syncFlush() {
    }

    public static List<String> getLogFiles(long startSeconds, long endSeconds) {
        return Collections.emptyList();
    }
}
