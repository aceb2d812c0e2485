/*
 * Serves the settings value stored under "book_end_inspires_books". updateSettings writes the raw
 * JSON text into the Storage and clears the in-memory model. getConfig parses the stored text with
 * Gson on first use and keeps the result. When updateSettings gets null data, it reloads from the
 * library's local cache if the stored version differs from VERSION or the meta info asks for a
 * reload. Each applied update also saves the data's token under META_KEY.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.read.base.ssconfig.model.BookEndConfigModel;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Keeps "book_end_inspires_books" as JSON text in the given Storage and parses it on read; null when nothing is
 * stored or the text does not parse.
 */
public class IBookEndConfig$$Impl implements IBookEndConfig {
    private static final Gson GSON = new Gson();
    /**
     * Compared with the version saved under META_KEY. A mismatch, as after this number changes,
     * makes a null update read the cached settings again.
     */
    private static final int VERSION = 1;
    private static final String META_KEY = "IBookEndConfig_com.bytedance.read.base.ssconfig.settings.interfaces.IBookEndConfig";

    private final Storage mStorage;
    /**
     * volatile, so a model parsed on one thread and a reset from updateSettings on another are
     * seen by both; null means not yet parsed.
     */
    private volatile BookEndConfigModel mCached;

    public IBookEndConfig$$Impl(Storage storage) {
        mStorage = storage;
    }

    @Override
    public BookEndConfigModel getConfig() {
        BookEndConfigModel value = mCached;
        // A failed parse leaves value null and caches null, so each later call parses the same
        // text again.
        if (value == null && mStorage.contains("book_end_inspires_books")) {
            try {
                value = GSON.fromJson(mStorage.getString("book_end_inspires_books"), BookEndConfigModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCached = value;
        }
        return value;
    }

    @Override
    public void updateSettings(SettingsData settingsData) {
        MetaInfo metaInfo = MetaInfo.getInstance(GlobalConfig.getContext());
        if (settingsData == null && (VERSION != metaInfo.getSettingsVersion(META_KEY) || metaInfo.needsReload(META_KEY, ""))) {
            metaInfo.setSettingsVersion(META_KEY, VERSION);
            settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getSettingsData("");
        }
        if (settingsData != null) {
            JSONObject json = settingsData.getAppSettings();
            if (json != null && json.has("book_end_inspires_books")) {
                // optString turns a nested JSON object into its text, which getConfig parses back.
                // Clearing the cache makes the next read use the new text.
                mStorage.putString("book_end_inspires_books", json.optString("book_end_inspires_books"));
                mCached = null;
            }
            // The write is applied and the token saved even when this data lacks the key.
            mStorage.apply();
            metaInfo.setToken(META_KEY, settingsData.getToken());
        }
    }
}
