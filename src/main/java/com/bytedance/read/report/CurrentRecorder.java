package com.bytedance.read.report;

/**
 * The recorder of the place an action starts from, with no entering page.
 */
public class CurrentRecorder extends PageRecorder {

    public CurrentRecorder(String page, String module, String object) {
        super(page, module, object, null);
    }
}
