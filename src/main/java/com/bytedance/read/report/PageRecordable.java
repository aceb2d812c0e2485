package com.bytedance.read.report;

/**
 * A page that knows its recorder.
 */
public interface PageRecordable {

    PageRecorder getPageRecorder(Object extra);
}
