package com.ss.android.common.applog;

import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the maker's analytics SDK (AppLog): events are written to the log; the device id
 * is made once per process, as no device-register server is reached.
 */
public class AppLog {

    private static final String TAG = "AppLog";
    private static final String DEVICE_ID = UUID.randomUUID().toString();
    private static volatile String userId = "0";

    public static String getDeviceId() {
        return DEVICE_ID;
    }

    /** Obfuscated name of {@link #getDeviceId()}. */
    public static String m() {
        return getDeviceId();
    }

    public static String getUserId() {
        return userId;
    }

    /** Logs a line of an SDK through the analytics log. */
    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** The URL with the common query parameters added. */
    public static String a(String url, boolean secure) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("device_id", DEVICE_ID).build().toString();
    }

    /** Records one analytics event. */
    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, event + " " + params);
    }
}
