/*
 * Stores JSON events in a local EventStore and uploads the recent ones. importJson parses an
 * object or an array. storeEvent stamps each item with a time and identifier fields, then inserts
 * it under a time-prefixed key. uploadPending reads up to batchSize records newer than
 * maxAgeSeconds and sends them through one of two senders. LogUploadThread runs the import and
 * then the upload off the caller's thread, and the store and context are static and created
 * lazily.
 */
package com.ss.sys.ces.upload;

import android.app.Application;
import android.content.Context;

import com.ss.android.common.applog.h;
import com.ss.sys.ces.ReportService;
import com.ss.sys.ces.net.ReportSender;
import com.ss.sys.ces.net.SecureReportSender;
import com.ss.sys.ces.store.EventStore;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LogUploader {

    /**
     * 7 × 3600 = 25,200 seconds; uploadPending subtracts this from the current epoch second to get
     * its cutoff.
     */
    public static int maxAgeSeconds = 7 * 60 * 60; // 7 hours
    public static int batchSize = 100;
    private static EventStore store;
    private static boolean uploading = false;
    public static Context appContext;

    /**
     * Each construction replaces the shared static store with the instance for the current
     * context.
     */
    public LogUploader() {
        store = EventStore.getInstance(getContext());
    }

    /**
     * A missing, unparsable or zero "time" is replaced by the current epoch second and written
     * back into the same object, so the stored content and the key carry the same time.
     */
    private static long ensureTime(JSONObject json) {
        long time = 0;
        try {
            time = json.getLong("time");
        } catch (Throwable ignore) {
        }
        if (time == 0) {
            time = System.currentTimeMillis() / 1000;
            try {
                json.put("time", time);
            } catch (JSONException ignore) {
            }
        }
        return time;
    }

    /**
     * Caches the first context found. If none is set, it reads the current Application through
     * reflection on ActivityThread.currentApplication, and it returns null if that fails.
     */
    public static Context getContext() {
        if (appContext != null)
            return appContext;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            appContext = ((Application) method.invoke(null, (Object[]) null)).getApplicationContext();
            return appContext;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class LogUploadThread extends Thread {

        private String json;

        public LogUploadThread(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            importJson(json);
            // Passing null makes uploadPending resolve the context through getContext().
            uploadPending(null);
        }
    }

    public static void uploadPending(Context context) {
        // Returns without sending when no context can be found.
        if (context == null &&
                (context = getContext()) == null)
            return;
        long now = System.currentTimeMillis() / 1000;
        long since = System.currentTimeMillis() / 1000 - maxAgeSeconds;
        // Asks the store for at most batchSize records relative to since; an empty string means
        // there is nothing to send.
        String records = getStore().queryRecords(since, ">?", batchSize);
        if (records.equals("")) {
            return;
        }
        // getBytes() uses the platform default charset.
        byte[] bytes = records.getBytes();
        try {
            // If the secure sender throws, the plain ReportSender is tried once with the same
            // bytes. A failure there propagates and skips the timestamps below.
            if (ReportService.useTtNet) {
                new SecureReportSender(context).send(bytes);
            } else {
                new ReportSender(context).send("POST", "JSON", bytes);
            }
        } catch (Throwable e) {
            new ReportSender(context).send("POST", "JSON", bytes);
        }
        // Recorded only after a send attempt has returned normally.
        ReportSender.lastSendTime = now;
        ReportSender.lastSendSince = since;
    }

    public static void importJson(String json) {
        if (json == null)
            return;
        if (json.equals(""))
            return;
        try {
            // Accepts either a single object or an array; any other top-level value is ignored.
            Object obj = new JSONTokener(json).nextValue();
            if (obj instanceof JSONObject) {
                storeEvent((JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                JSONArray arr = (JSONArray) obj;
                for (int i = 0; i < arr.length(); i++) {
                    // An element that is not an object throws and ends the loop, while the items
                    // before it stay stored.
                    JSONObject item = (JSONObject) arr.get(i);
                    storeEvent(item);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    public static boolean saveRecord(long timestamp, String message) {
        try {
            getStore().insertMessage(timestamp, message);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null or unparsable input yields 0, so a missing identifier is stored as 0 instead of failing
     * the event.
     */
    private static long parseLongOrZero(String value) {
        try {
            return Long.parseLong(value);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Creates the store lazily under the class lock, so concurrent callers share one instance.
     */
    public static EventStore getStore() {
        synchronized (LogUploader.class) {
            if (store == null)
                store = EventStore.getInstance(getContext());
        }
        return store;
    }

    /**
     * Returns false and prints the trace if any put or insert throws.
     */
    private static boolean storeEvent(JSONObject json) {
        try {
            long time = ensureTime(json);
            // Device, install, user, app and version identifiers are stored as longs, and os as
            // the string "0".
            json.put("did", parseLongOrZero(AppInfo.getDeviceId()));
            json.put("iid", parseLongOrZero(AppInfo.getInstallId()));
            json.put("uid", parseLongOrZero(AppInfo.getUserId()));
            json.put("aid", parseLongOrZero(AppInfo.getAppId()));
            json.put("os", "0");
            json.put("version_code", parseLongOrZero(AppInfo.getVersionCode()));
            json.put("ip", h.a());
            String content = json.toString();
            // The key has the form "<time>_<id>", so time 100 with id "x" gives "100_x".
            String key = String.format("%s_%s", time, EventStore.newId());
            getStore().insertEvent(key, time, content);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
