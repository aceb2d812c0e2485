package com.ss.android.downloadlib;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's download SDK entry (obfuscated name), with only what AppUtils calls:
 * the event sender whose a(int) sends a download statistic, here only logged.
 */
public class g {

    private static volatile g instance;
    private final EventSender sender = new EventSender();

    private g() {
    }

    public static g a(Context context) {
        if (instance == null) {
            synchronized (g.class) {
                if (instance == null) {
                    instance = new g();
                }
            }
        }
        return instance;
    }

    public EventSender b() {
        return sender;
    }

    /** Sends download statistics. */
    public static class EventSender {
        public void a(int type) {
            Log.d("DownloadSdk", "download statistic " + type);
        }
    }
}
