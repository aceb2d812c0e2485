// Stand-in for the maker's settings library: obtain(Interface) gives the interface's
// <Interface>$$Impl (made reflectively with a SharedPreferences Storage named by @Settings
// storageKey), and fetchSettings reads the settings answer from the server
// ({"code":0,"data":{"app_settings":{key: value},"token":"..."}}), caches it and hands it to every
// obtained interface.
package com.bytedance.news.common.settings;

import android.content.Context;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.ttnet.NetClient;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

public class SettingsManager {
    private static final Map<Class<?>, ISettings> SETTINGS = new ConcurrentHashMap<>();
    private static final AtomicLong REQUESTS = new AtomicLong();
    private static long appliedRequest;

    public static void init(Context context) {
        GlobalConfig.setContext(context);
        SETTINGS.clear();
    }

    @SuppressWarnings("unchecked")
    public static <T> T obtain(Class<T> settingsInterface) {
        ISettings settings = SETTINGS.get(settingsInterface);
        if (settings == null) {
            synchronized (SETTINGS) {
                settings = SETTINGS.get(settingsInterface);
                if (settings == null) {
                    settings = create(settingsInterface);
                    SETTINGS.put(settingsInterface, settings);
                }
            }
        }
        return (T) settings;
    }

    private static ISettings create(Class<?> settingsInterface) {
        Context context = GlobalConfig.getContext();
        if (context == null) {
            throw new IllegalStateException("SettingsManager.init was not called");
        }
        Settings annotation = settingsInterface.getAnnotation(Settings.class);
        String name = annotation == null || annotation.storageKey().isEmpty()
                ? settingsInterface.getName() : annotation.storageKey();
        Storage storage = new Storage(context.getSharedPreferences("settings_" + name, Context.MODE_PRIVATE));
        try {
            ISettings settings = (ISettings) Class.forName(settingsInterface.getName() + "$$Impl")
                    .getConstructor(Storage.class).newInstance(storage);
            // Takes the locally cached answer if this interface has not seen it yet.
            settings.updateSettings(null);
            return settings;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No settings implementation for " + settingsInterface, e);
        }
    }

    /** Caches the answer and gives it to every interface obtained so far. */
    public static void updateSettings(SettingsData data) {
        LocalCache.getInstance(GlobalConfig.getContext()).save("", data);
        for (ISettings settings : SETTINGS.values()) {
            settings.updateSettings(data);
        }
    }

    /**
     * Requests the settings answer from url on the io scheduler and applies it, unless the answer
     * to a later request was applied first.
     */
    public static Completable fetchSettings(final String url) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                long request = REQUESTS.incrementAndGet();
                try (Response response = NetClient.get().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("settings request failed: HTTP " + response.code());
                    }
                    JSONObject answer = new JSONObject(response.body().string());
                    if (answer.optInt("code", -1) != 0) {
                        throw new IOException("settings request failed: " + answer.optString("message"));
                    }
                    JSONObject data = answer.getJSONObject("data");
                    synchronized (REQUESTS) {
                        // An answer that comes after the answer to a later request is older: dropped.
                        if (request > appliedRequest) {
                            appliedRequest = request;
                            updateSettings(new SettingsData(data.getJSONObject("app_settings"), data.optString("token")));
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
