/*
 * Sends ad analytics: labelled ad events, download events, third-party track URL hits and reader
 * show events. The ad and download event methods catch any exception and log it through Logger2
 * instead of throwing. A click takes two paths: first a realtime_click event built by
 * buildLegacyEvent is sent, then the regular event goes out with has_v3 set to "1" in its data.
 * Track URLs are requested one per background task, and each outcome is reported again as a
 * track_url event carrying a status. The only shared state is the cached user agent string.
 */
package com.bytedance.read.ad.dark.report;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.base.util.ThreadUtils;
import com.bytedance.read.local.db.entity.ProgressRecord;
import com.bytedance.read.progress.ProgressManager;
import com.bytedance.read.reader.util.JsonUtils;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AdEventReporter {

    /**
     * Built once by getUserAgent and kept for the process. A null or empty value means it has not
     * been built yet.
     */
    private static String userAgent; // 通用的UA

    /**
     * These overloads default isClickCreate to false and extra to null, so calls through them
     * never send the realtime_click event.
     */
    public static void reportAdEvent(long adId, String category, String label, String refer, String logExtra) {
        reportAdEvent(adId, category, label, refer, logExtra, false);
    }

    public static void reportAdEvent(long adId, String category, String label, String refer, String logExtra, boolean isClickCreate) {
        reportAdEventWithExtra(adId, category, label, refer, logExtra, isClickCreate, null);
    }

    /**
     * The event data holds is_ad_event "1", log_extra, nt and refer. putOpt drops null values,
     * such as a missing refer. With isClickCreate false, or a tag other than "click" in any letter
     * case, only the main event is sent.
     */
    public static void reportAdEventWithExtra(long adId, String category, String tag, String refer, String logExtra, boolean isClickCreate, @Nullable JSONObject extra) {
        try {
            boolean needV3 = isClickCreate && "click".equalsIgnoreCase(tag);
            JSONObject value = new JSONObject();
            value.putOpt("is_ad_event", "1");
            value.putOpt("log_extra", logExtra);
            value.putOpt("nt", NetworkUtils.f(AppUtils.getApplication()).getValue());
            value.putOpt("refer", refer);

            // This runs before the click branch copies value, so whatever mergeJson adds from
            // extra reaches both events.
            JsonUtils.mergeJson(value, extra);

            if (needV3) {
                // buildLegacyEvent gets the copy with "umeng" as its category, tag as its label
                // and category as its tag. So in the sent JSON, label holds e.g. "click" and tag
                // holds the caller's category. The copy is taken before has_v3 is added below, so
                // only the main event carries has_v3.
                com.ss.android.common.d.a.a("realtime_click", buildLegacyEvent(JsonUtils.copyJson(value), "umeng", tag, category, adId, logExtra, 0));
                value.putOpt("has_v3", "1");
            }

            com.ss.android.common.d.b.a(AppUtils.getApplication(), "umeng", category, tag, adId, 0, value);
        } catch (Exception e) {
            Logger2.error("暗投广告，V1事件上报出错，error =%s", new Object[]{Log.getStackTraceString(e)});
        }
    }

    /**
     * Acts only when d() is true and c() is exactly "click"; this match is case-sensitive, unlike
     * in reportAdEventWithExtra. For every other event this method sends nothing.
     */
    public static void reportDownloadV3(@NonNull com.ss.android.download.api.b.d downloadEvent) {
        try {

            if (downloadEvent.d() && TextUtils.equals(downloadEvent.c(), "click")) {
                com.ss.android.common.d.a.a("realtime_click", buildLegacyEvent(downloadEvent.h(), downloadEvent.a(), downloadEvent.c(), "realtime_ad", downloadEvent.e(), downloadEvent.f(), downloadEvent.g()));
                // Added to h() in place after buildLegacyEvent has copied its keys. The realtime
                // event therefore lacks has_v3, while the V1 event sent next, which reuses h(),
                // has it.
                downloadEvent.h().putOpt("has_v3", "1");
                reportDownloadV1(downloadEvent);
            }
        } catch (Exception e) {
            Logger2.error("暗投广告下载，V3事件上报出错，error =%s", new Object[]{Log.getStackTraceString(e)});
        }
    }

    public static void reportDownloadV1(@NonNull com.ss.android.download.api.b.d downloadEvent) {
        try {
            Application application = AppUtils.getApplication();
            // When d() is true, h() goes through appendCommonParams, which adds to that same
            // object. Otherwise h() is sent untouched.
            if (downloadEvent.d()) {
                com.ss.android.common.d.b.a(application, downloadEvent.a(), downloadEvent.b(), downloadEvent.c(), downloadEvent.e(), downloadEvent.g(), appendCommonParams(downloadEvent.h(), downloadEvent.f()));
            } else {
                com.ss.android.common.d.b.a(application, downloadEvent.a(), downloadEvent.b(), downloadEvent.c(), downloadEvent.e(), downloadEvent.g(), downloadEvent.h());
            }
        } catch (Exception e) {
            Logger2.error("暗投广告下载，V1事件上报出错，error =%s", new Object[]{Log.getStackTraceString(e)});
        }

    }

    /**
     * Returns quietly for a null info or for an empty or null list, since getTrackUrlList maps
     * null to empty. When NetworkUtils.c returns false, the whole batch is logged and dropped, not
     * retried.
     */
    public static void reportTrackUrls(final TrackUrlInfo trackUrlInfo) {
        if (trackUrlInfo == null || trackUrlInfo.getTrackUrlList().isEmpty()) {
            return;
        }
        if(!NetworkUtils.c(AppUtils.getApplication())){
            Logger2.info("没有网络进行track_url的上报，trackInfo = " + trackUrlInfo.toString());
            return;
        }

        for (final String trackUrl : trackUrlInfo.getTrackUrlList()) {
            // One background task per URL, so three URLs mean three independent requests with no
            // order among them. adId and logExtra are read from trackUrlInfo only when each task
            // runs, so setters called in between change what is sent.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    sendTrackUrl(trackUrlInfo.getAdId(), trackUrl, trackUrlInfo.getLogExtra());
                }
            });
        }
    }

    /**
     * Same as reportShowWithType, with type fixed to "inner".
     */
    public static void reportShow(Context context, String parentId, String method, String reason, String stringParam) {
        reportShowWithType(context,parentId,method,reason,stringParam,"inner");
    }

    /**
     * A null parentId becomes "" before both the progress lookup and the parent_id param. With a
     * cached record whose chapter index is 0, rank is "1" (one-based) and item_id is its chapter
     * id. Without a record, both are empty strings. Unlike the ad methods, this one has no
     * try/catch.
     */
    public static void reportShowWithType(Context context, String parentId, String method, String reason, String stringParam, String type) {
        if (parentId == null) {
            parentId = "";
        }
        ProgressRecord recordData = ProgressManager.getInstance().getCachedProgress(parentId);
        String itemId = "";
        String rank = "";
        if (recordData != null) {
            itemId = recordData.getChapterId();
            rank = String.valueOf(recordData.getChapterIndex() + 1);
        }

        PageRecorder recorder = new PageRecorder("reader", "ad", "content", ReportHelper.getParentPage(context))
                .addParam("parent_type", "show")
                .addParam("parent_id", parentId)
                .addParam("reason", reason)
                .addParam("type", type)
                .addParam("string", stringParam)
                .addParam("item_id", itemId)
                .addParam("rank", rank);
        EventReporter.report(method, recorder);
    }

    /**
     * extra always holds url, and log_extra plus is_ad_event 1 are added only for a non-empty
     * logExtra. The reported status is 200 when sendRequest returns normally, the response status
     * code for an HttpResponseException, and -1 for any other exception. error_msg is set in both
     * failure cases.
     */
    private static void sendTrackUrl(long adId, String url, String logExtra) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt("url", url);
            if (!TextUtils.isEmpty(logExtra)) {
                extra.putOpt("log_extra", logExtra).putOpt("is_ad_event", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String realUrl = TrackUrlUtils.buildUrl(url, logExtra);
            sendRequest(realUrl);
            sendTrackEvent(adId, extra, 200);
        } catch (HttpResponseException e) {
            try {
                int statusCode = e.getStatusCode();
                extra.putOpt("error_msg", e.getMessage());
                sendTrackEvent(adId, extra, statusCode);
            } catch (Exception ignored) {
                // 上报失败时忽略
            }
        } catch (Exception e) {
            try {
                extra.putOpt("error_msg", e.getMessage());
                sendTrackEvent(adId, extra, -1);
            } catch (Exception ignored) {
                // 上报失败时忽略
            }
        }
    }

    private static void sendTrackEvent(long adId, JSONObject extra, int status) {
        com.ss.android.common.d.b.a(AppUtils.getApplication(), "umeng", "embeded_ad", "track_url", adId, status, extra);
    }

    /**
     * Adds one User-Agent header from getUserAgent. Any exception from the request reaches
     * sendTrackUrl, which turns it into a status.
     */
    private static void sendRequest(String url) throws Exception {
        List<com.ss.android.http.legacy.b> extraHeaders = new ArrayList<com.ss.android.http.legacy.b>();
        extraHeaders.add(new com.ss.android.http.legacy.a.a("User-Agent", getUserAgent()));
        com.ss.android.common.util.c.a(40960, url, false, false, extraHeaders, null, true, null);
    }

    private static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            String defaultUserAgent = System.getProperty("http.agent");
            StringBuilder sb = new StringBuilder();
            int length = defaultUserAgent.length();
            for (int i = 0; i < length; i++) {
                char c = defaultUserAgent.charAt(i);
                // 非可打印ASCII字符转为\\uXXXX形式
                if (c > 31 && c < '\u007f') {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
            userAgent = sb.toString();
        }

        return userAgent;
    }

    /**
     * Changes value in place and returns the same object. An existing log_extra key is kept, so
     * the given logExtra only fills a gap, and an empty logExtra is never added. is_ad_event and
     * nt are always overwritten.
     */
    private static JSONObject appendCommonParams(JSONObject value, String logExtra) throws Exception {
        if (!value.has("log_extra") && !TextUtils.isEmpty(logExtra)) {
            value.putOpt("log_extra", logExtra);
        }
        value.putOpt("is_ad_event", "1");
        value.putOpt("nt", NetworkUtils.f(AppUtils.getApplication()).getValue());

        return value;
    }

    /**
     * Returns a new object and leaves content untouched. Every key of content is copied first;
     * ad_extra_data is put explicitly, then again by the loop with the same value. The fixed keys
     * are then written on top, so a content key named tag, label or value is replaced. value and
     * ext_value are sent as strings, e.g. extVal 123 becomes "123", and an empty category falls
     * back to "umeng".
     */
    private static JSONObject buildLegacyEvent(JSONObject content, String category, String label, String tag, long extVal, String logExtra, long extVal2) throws Exception {
        JSONObject result = new JSONObject();
        if (content != null) {
            result.putOpt("ad_extra_data", content.opt("ad_extra_data"));

            Iterator<String> keys = content.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.putOpt(key, content.opt(key));
            }
        }

        result.putOpt("category", TextUtils.isEmpty(category) ? "umeng" : category);
        result.putOpt("nt", NetworkUtils.f(AppUtils.getApplication()).getValue());
        result.putOpt("tag", tag);
        result.putOpt("label", label);
        result.putOpt("value", String.valueOf(extVal));
        result.putOpt("log_extra", logExtra);
        result.putOpt("ext_value", String.valueOf(extVal2));
        result.putOpt("is_ad_event", "1");
        return result;
    }
}
