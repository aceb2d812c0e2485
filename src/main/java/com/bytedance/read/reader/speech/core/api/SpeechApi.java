/*
 * Fetches a chapter's audio description once per book, chapter and voice and keeps it in a map for
 * later calls. loadSpeechData answers from the map when it can; otherwise it runs a blocking GET
 * on a background thread, parses the JSON reply into a SpeechData, stores it, and posts the result
 * or the failure back through ThreadUtils. invalidate drops one entry so the next load asks the
 * server again.
 */
package com.bytedance.read.reader.speech.core.api;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.reader.model.Catalog;
import com.bytedance.read.reader.speech.SpeechUtils;
import com.bytedance.read.reader.speech.core.SpeechData;
import com.bytedance.ttnet.NetClient;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a chapter's audio URLs for the chosen voice from the server and keeps them until
 * invalidated (an expired URL). Callbacks run on the main thread; a chapter without audio fails
 * with the server's code (-404).
 */
public class SpeechApi {
    private static final SpeechApi INSTANCE = new SpeechApi();
    /**
     * A concurrent map because the background loader writes while callers read; keys look like
     * bookId/chapterId/speaker, e.g. "b1/c7/s2", and invalidate must build them exactly as
     * loadSpeechData does.
     */
    private final Map<String, SpeechData> cache = new ConcurrentHashMap<>();

    public static SpeechApi getInstance() {
        return INSTANCE;
    }

    public void invalidate(Catalog catalog) {
        if (catalog != null) {
            cache.remove(catalog.getBookId() + "/" + catalog.getChapterId() + "/" + SpeechUtils.resolveSpeakerId(catalog));
        }
    }

    public void loadSpeechData(final Catalog catalog, final SpeechLoadCallback callback) {
        final String speaker = SpeechUtils.resolveSpeakerId(catalog);
        final String key = catalog.getBookId() + "/" + catalog.getChapterId() + "/" + speaker;
        SpeechData cached = cache.get(key);
        // A hit calls back at once on the calling thread, with no thread hop.
        if (cached != null) {
            callback.onSuccess(cached);
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Defaults for the failure path: an error before any reply gives code -1 with
                // "network error", or the exception's message, which String.valueOf turns into
                // "null" when the exception has none.
                int code = -1;
                String message = "network error";
                SpeechData data = null;
                try {
                    HttpUrl url = HttpUrl.parse(AppConfig.getApiHost()).newBuilder().encodedPath("/reading/reader/audio/v1/")
                            .addQueryParameter("book_id", catalog.getBookId())
                            .addQueryParameter("item_id", catalog.getChapterId())
                            .addQueryParameter("tone_id", speaker).build();
                    // try-with-resources closes the response, and with it the body, on every path.
                    try (Response response = NetClient.get().newCall(new Request.Builder().url(url).build()).execute()) {
                        JSONObject json = new JSONObject(response.body().string());
                        code = json.optInt("code", -1);
                        message = json.optString("message");
                        JSONObject d = json.optJSONObject("data");
                        // Only code 0 with a data object counts as success; any other code, such
                        // as -404 for a chapter without audio, reaches onFailure with the server's
                        // message. optString gives "" for a missing key, so an absent backup URL
                        // arrives as an empty string.
                        if (code == 0 && d != null) {
                            data = new SpeechData();
                            data.mainUrl = d.optString("main_url");
                            data.backupUrl = d.optString("backup_url");
                            data.isEncrypt = d.optBoolean("is_encrypt");
                            data.encryptionKey = d.optString("encryption_key");
                            data.bookId = catalog.getBookId();
                            data.index = catalog.getIndex();
                            cache.put(key, data);
                        }
                    }
                } catch (Exception e) {
                    message = String.valueOf(e.getMessage());
                }
                final SpeechData result = data;
                final int error = code;
                final String msg = message;
                ThreadUtils.postInForeground(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(error, msg);
                        }
                    }
                });
            }
        });
    }

    public interface SpeechLoadCallback {
        void onSuccess(SpeechData data);

        void onFailure(int error, String msg);
    }
}
