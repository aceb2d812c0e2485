package com.bytedance.read.report;

/**
 * The recorder of a "stay" event: the page and how long it was shown, in milliseconds.
 */
public class StayPageRecorder extends PageRecorder {

    public StayPageRecorder(String page, long stayTimeMs, PageRecorder parent) {
        super(page, null, null, parent);
        addParam("stay_time", stayTimeMs);
    }
}
