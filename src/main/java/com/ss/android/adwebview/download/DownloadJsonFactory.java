package com.ss.android.adwebview.download;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra data sent with a download the page started: which ad, which file, from which page.
 */
class DownloadJsonFactory {

    static JSONObject buildExtra(Activity activity, long adId, String logExtra, String url, String referer,
                                 String pageUrl) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("ad_id", adId);
            extra.put("log_extra", logExtra);
            extra.put("download_url", url);
            extra.put("referer_url", referer);
            extra.put("page_url", pageUrl);
            extra.put("activity", activity.getClass().getSimpleName());
        } catch (JSONException ignored) {
            // put only fails on non-finite numbers
        }
        return extra;
    }
}
