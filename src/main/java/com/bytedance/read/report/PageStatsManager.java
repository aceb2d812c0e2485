/*
 * Stores each stage of a page as an elapsedRealtime stamp under the key "page/stage", so a later
 * mark of the same stage replaces the earlier one. Stamps are never removed. commitPage reads the
 * stamps against the current time and sends the total and request durations to MonitorManager
 * under "page_load_" plus the page name. The app itself is timed as the page "app".
 */
package com.bytedance.read.report;

import android.app.Application;
import android.os.SystemClock;

import com.bytedance.framwork.core.monitor.MonitorManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times app start and page loading. A page is registered (or created), its request runs between
 * start and end, and when it is shown (or committed) the durations go to the monitor.
 */
public class PageStatsManager {

    private static final PageStatsManager INSTANCE = new PageStatsManager();

    private final Map<String, Long> marks = new ConcurrentHashMap<>();

    public static PageStatsManager getInstance() {
        return INSTANCE;
    }

    private void mark(String page, String stage) {
        marks.put(page + "/" + stage, SystemClock.elapsedRealtime());
    }

    private long since(String page, String stage, long now) {
        Long at = marks.get(page + "/" + stage);
        return at == null ? -1 : now - at;
    }

    public void onAppCreateStart(Application application) {
        mark("app", "created");
    }

    public void onAppCreateEnd() {
        onPageShown("app");
    }

    public void registerPage(String page) {
        mark(page, "created");
    }

    public void onPageCreated(String page) {
        registerPage(page);
    }

    public void startPage(String page) {
        mark(page, "request");
    }

    public void onRequestStart(String page) {
        startPage(page);
    }

    public void endPage(String page) {
        mark(page, "response");
    }

    public void onRequestEnd(String page) {
        endPage(page);
    }

    /** Sends the page's durations in milliseconds (-1 for a stage not seen). */
    public void commitPage(String page) {
        long now = SystemClock.elapsedRealtime();
        JSONObject metric = new JSONObject();
        try {
            metric.put("total", since(page, "created", now));
            long request = since(page, "request", now);
            long response = since(page, "response", now);
            // Both ages are taken from the same now, so their difference is the time from request
            // to response. A request at 1000 ms, a response at 1300 ms and now at 2000 ms give
            // 1000 - 700 = 300.
            metric.put("request", request < 0 || response < 0 ? -1 : request - response);
        } catch (JSONException e) {
            // If a value cannot be put, nothing is sent for this commit.
            return;
        }
        MonitorManager.monitorDuration("page_load_" + page, null, metric, null);
    }

    public void onPageShown(String page) {
        commitPage(page);
    }
}
