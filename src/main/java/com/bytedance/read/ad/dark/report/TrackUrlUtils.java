package com.bytedance.read.ad.dark.report;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Fills the macros of an ad's track URL before it is requested: __TS__ with the time in ms and
 * __LOG_EXTRA__ with the ad's log extra.
 */
public class TrackUrlUtils {

    private TrackUrlUtils() {
    }

    public static String buildUrl(String url, String logExtra) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replace("__TS__", String.valueOf(System.currentTimeMillis()))
                .replace("__LOG_EXTRA__", logExtra == null ? "" : Uri.encode(logExtra));
    }
}
