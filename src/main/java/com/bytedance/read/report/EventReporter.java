package com.bytedance.read.report;

import com.bytedance.read.base.utils.Logger2;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends analytics events to AppLog. A page node recorded for a page name is the recorder that
 * page starts from.
 */
public class EventReporter {

    private static final Map<String, PageRecorder> PAGE_NODES = new ConcurrentHashMap<>();

    public static void report(String event, PageRecorder recorder) {
        reportEvent(event, recorder == null ? new JSONObject() : recorder.toJson());
    }

    public static void reportEvent(String event, PageRecorder recorder) {
        report(event, recorder);
    }

    public static void reportPageEvent(String event, PageRecorder recorder) {
        report(event, recorder);
    }

    public static void onEvent(String event, PageRecorder recorder) {
        report(event, recorder);
    }

    public static void reportEvent(String event, JSONObject params) {
        if (event == null) {
            Logger2.w("event without a name dropped: %s", params);
            return;
        }
        AppLog.onEventV3(event, params);
    }

    /** Remembers the recorder that the page named pageName is entered from. */
    public static void recordPageNode(String pageName, PageRecorder recorder) {
        if (pageName != null && recorder != null) {
            PAGE_NODES.put(pageName, recorder);
        }
    }

    public static PageRecorder getPageRecorder(String pageName) {
        return pageName == null ? null : PAGE_NODES.get(pageName);
    }
}
