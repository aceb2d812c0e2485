/*
 * Turns JSON download commands into calls on a DownloadEventHandler made once in the private
 * constructor, so instances come only from create. The command methods (subscribe, startDownload,
 * unsubscribe, cancelDownload) each take the object under the "data" key and classify it with
 * getAdType. Only for type 2 do they build download models from a JsonAdInfo read from that
 * object. Other types still forward null models, except cancelDownload, which forwards only type
 * 2. resume, refreshStatus and release pass straight through to the handler.
 */
package com.ss.android.adwebview.download;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class AdDownloadController {
    public static final String TAG = "a";
    private DownloadHandler impl;
    private AdEventCallback callback;

    /**
     * The handler gets the same callback, so the events it emits reach whoever created this
     * controller.
     */
    private AdDownloadController(Context context, AdEventCallback callback) {
        this.callback = callback;
        this.impl = new DownloadEventHandler(context, this.callback);
    }

    public static AdDownloadController create(Context context, AdEventCallback callback) {
        return new AdDownloadController(context, callback);
    }

    /**
     * 重新绑定已订阅的下载状态监听
     */
    public void resume(Context context) {
        impl.resume(context);
    }

    public void refreshStatus() {
        impl.refreshStatus();
    }

    /**
     * 释放所有订阅
     */
    public void release() {
        impl.release();
    }

    /**
     * 注册下载状态变化监听器
     */
    public void subscribe(Context context, JSONObject data) {
        if (context == null || data == null) {
            return;
        }
        // optJSONObject returns null when "data" is missing or not an object; getAdType then gives
        // 0, so the handler receives a null model.
        JSONObject params = data.optJSONObject("data");
        com.ss.android.downloadad.api.a.c model = null;
        if (getAdType(params) == 2) {
            JsonAdInfo info = new JsonAdInfo();
            info.readFrom(params);
            model = DownloadInfoFactory.fromJsonInfo(info);
        }
        this.impl.subscribe(context, model, params);
    }

    /**
     * 开始下载App
     */
    public void startDownload(Context context, JSONObject data) {
        if (context == null || data == null) {
            return;
        }
        JSONObject params = data.optJSONObject("data");
        com.ss.android.downloadad.api.a.c model = null;
        com.ss.android.downloadad.api.a.b extraModel = null;
        com.ss.android.downloadad.api.a.a eventModel = null;
        if (getAdType(params) == 2) {
            JsonAdInfo info = new JsonAdInfo();
            info.readFrom(params);
            model = DownloadInfoFactory.fromJsonInfo(info);
            // Detail mode picks the detail extra model with its direct-download flag set to true,
            // otherwise the default one; both are built from the event tag.
            extraModel = info.isDetailMode()
                    ? DownloadExtraFactory.createForDetail(info.getEventTag(), true)
                    : DownloadExtraFactory.createDefault(info.getEventTag());
            eventModel = DownloadModelFactory.fromFlags(info.isSupportMultipleDownload(),
                    info.getMultipleDownloadChunkCount());
        }
        this.impl.startDownload(context, model, extraModel, eventModel, params);
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject params = data.optJSONObject("data");
        com.ss.android.downloadad.api.a.c model = null;
        if (getAdType(params) == 2) {
            JsonAdInfo info = new JsonAdInfo();
            info.readFrom(params);
            model = DownloadInfoFactory.fromJsonInfo(info);
        }
        this.impl.unsubscribe(model, params);
    }

    /**
     * 取消下载
     */
    public void cancelDownload(JSONObject data) {
        // Unlike the other commands, cancel also needs a non-null callback, and it drops anything
        // that is not type 2 instead of forwarding a null model.
        if (data == null || this.callback == null) {
            return;
        }
        JSONObject params = data.optJSONObject("data");
        if (getAdType(params) == 2) {
            JsonAdInfo info = new JsonAdInfo();
            info.readFrom(params);
            com.ss.android.downloadad.api.a.c model = DownloadInfoFactory.fromJsonInfo(info);
            this.impl.cancelDownload(model, params);
        }
    }

    /**
     * Returns 0 only for null data; otherwise 2 when isFromAdSource matches and 1 for anything
     * else, e.g. {"source":"pgc"} gives 2, {"card_type":3} gives 2, {"source":"web"} gives 1.
     */
    private int getAdType(JSONObject data) {
        if (data == null) {
            return 0;
        }
        int result = 0;
        if (isFromAdSource(data)) {
            result = 2;
        }
        // 未识别时默认返回 1
        if (result == 0) {
            result = 1;
        }
        return result;
    }

    private boolean isFromAdSource(JSONObject data) {
        String source = data.optString("source");
        if (!TextUtils.isEmpty(source)) {
            switch (source) {
                case "pgc":
                case "recommend":
                case "game_room":
                    return true;
                default:
                    break;
            }
        }
        // Reached when source is empty or not listed; optInt gives 0 for a missing card_type, so
        // only an explicit 3 matches.
        return (data.optInt("card_type") == 3);
    }
}
