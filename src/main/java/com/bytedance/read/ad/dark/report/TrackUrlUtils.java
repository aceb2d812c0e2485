package com.bytedance.read.ad.dark.report;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Fills a track url's macros: __TS__ with the time in milliseconds, __LOG_EXTRA__ with the ad's
 * log extra (encoded).
 */
public class TrackUrlUtils {

    public static String buildUrl(String url, String logExtra) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replace("__TS__", String.valueOf(System.currentTimeMillis()))
                .replace("__LOG_EXTRA__", Uri.encode(logExtra == null ? "" : logExtra));
    }
}
