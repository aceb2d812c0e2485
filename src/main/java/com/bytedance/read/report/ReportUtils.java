package com.bytedance.read.report;

/**
 * Recorder lookups for callers that hold either a page object or a page name.
 */
public class ReportUtils {

    /** The host page's recorder; a page name gives a recorder of that page. */
    public static PageRecorder buildExtra(Object source) {
        if (source instanceof String) {
            return new PageRecorder((String) source, null, null, null);
        }
        return ReportHelper.getPageRecorder(source);
    }

    public static PageRecorder pageSource(Object source) {
        return buildExtra(source);
    }

    public static PageRecorder getPageInfo(Object source) {
        return buildExtra(source);
    }
}
