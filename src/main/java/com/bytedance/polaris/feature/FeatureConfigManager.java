/*
 * Fetches the feature config from the server on a background executor and caches the parsed result
 * in configData, tagged with the id of the user it was fetched for. fetchConfig is the entry
 * point. It returns with no callback when there is no network or API, and drops the cache when the
 * logged-in user has changed. It also throttles non-forced calls both by time and by an in-flight
 * flag. ConfigFetchTask does the HTTP GET and the parsing, then reports through notifyCallbacks or
 * dispatchError, which post to a main-looper handler. The requesting flag and lastRequestTime are
 * set by fetchConfig on the caller's thread and reset by the task when it ends.
 */
package com.bytedance.polaris.feature;

import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisCallback;
import com.bytedance.polaris.model.FeatureConfig;
import com.bytedance.polaris.PolarisConfig;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.ResponseUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Same throttled fetch pattern as UserInfoManager: each result goes on the main thread to the
 * per-call callback first and then to every registered callback.
 */
public class FeatureConfigManager implements WeakHandler.IHandler {
    /**
     * Being volatile, together with the second null check inside the lock in getInstance, means
     * other threads see a fully constructed instance.
     */
    private static volatile FeatureConfigManager instance;
    /**
     * Bound to the main looper so posted results run on the UI thread; only post is used, which is
     * why handleMsg is empty.
     */
    private final WeakHandler handler;
    /**
     * Last parsed config, replaced as a whole by the task. It is null until the first success, and
     * null again after a user switch.
     */
    public volatile FeatureConfig configData;
    /**
     * Id of the user that configData was fetched for, compared with the current user in
     * fetchConfig to detect an account change.
     */
    public long userId = 0;
    private final PolarisApi polarisService;
    /**
     * Registered listeners; null entries met while iterating are skipped.
     */
    private WeakContainer<PolarisCallback<FeatureConfig>> callbacks = new WeakContainer<>();
    /**
     * True from submit until the task's finally block runs; while true, non-forced calls are
     * rejected.
     */
    private boolean requesting = false;
    /**
     * Start time in ms of the latest request; a value of 0 lets the next non-forced call pass the
     * time check.
     */
    private long lastRequestTime;

    private FeatureConfigManager() {
        polarisService = Polaris.getApi();
        handler = new WeakHandler(Looper.getMainLooper(), this);
    }

    public static FeatureConfigManager getInstance() {
        if (instance == null) {
            synchronized (FeatureConfigManager.class) {
                if (instance == null) {
                    instance = new FeatureConfigManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Delivery happens after the posting task has moved on; the config passed here is the same
     * object just stored in configData.
     */
    private void notifyCallbacks(final FeatureConfig data, final PolarisCallback<FeatureConfig> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                for (PolarisCallback<FeatureConfig> listener : callbacks) {
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                }
            }
        });
    }

    /**
     * With no network or no API the call returns without any callback. Example with a 60000 ms
     * interval: a non-forced call 20 s after the last request gets 10004, and one 70 s later still
     * gets 10004 if the earlier task has not finished. A forced call skips both checks and can
     * start a task while another is running.
     */
    public void fetchConfig(PolarisCallback<FeatureConfig> callback, boolean forceRequest) {
        if (!NetworkUtils.isNetworkAvailable(Polaris.getContext())) return;
        if (polarisService == null) return;
        // The cache belongs to a different user, so it is dropped and the request forced, so the
        // new user does not wait out the interval.
        if (configData != null && userId != polarisService.getUserId()) {
            configData = null;
            forceRequest = true;
        }
        if(forceRequest) {
            requesting = true;
            lastRequestTime = System.currentTimeMillis();
            com.bytedance.common.utility.concurrent.TaskExecutor.submit(new ConfigFetchTask(callback));
        } else {
            if ((System.currentTimeMillis() - lastRequestTime) < PolarisConfig.getInstance().getRequestInterval()) {
                dispatchError(10004, null, callback);
                return;
            }
            if (requesting) {
                dispatchError(10004, null, callback);
                return;
            }
            requesting = true;
            lastRequestTime = System.currentTimeMillis();
            com.bytedance.common.utility.concurrent.TaskExecutor.submit(new ConfigFetchTask(callback));
        }
    }

    /**
     * Runs on the executor; every exit path, early returns included, reaches the finally block
     * that clears requesting.
     */
    private class ConfigFetchTask implements Runnable {
        private final PolarisCallback<FeatureConfig> callback;

        ConfigFetchTask(PolarisCallback<FeatureConfig> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                StringBuilder builder = new StringBuilder(ApiUrls.FEATURE_CONFIG_URL);
                CommonParams.addCommonParams(builder, true);
                builder.append("&sub_version=2");
                String url = builder.toString();
                String result = Polaris.getApi().executeGet(20480, url);
                // An empty body, a response ResponseUtils rejects, and a missing data object all
                // report 10002. The JSON is passed along when there is one, so the error message
                // can use it.
                if (StringUtils.isEmpty(result)) {
                    dispatchError(10002, null, callback);
                    return;
                }
                JSONObject jsonData = new JSONObject(result);
                if (!ResponseUtils.isSuccess(jsonData)) {
                    dispatchError(10002, jsonData, callback);
                    return;
                }
                JSONObject info = jsonData.optJSONObject("data");
                if (info != null) {
                    FeatureConfig config = new FeatureConfig();
                    config.parse(info);
                    // The config is published before the API check below, so if the API is gone it
                    // stays cached while no listener is told and userId keeps its old value.
                    configData = config;
                    PolarisApi polarisService = Polaris.getApi();
                    if (polarisService == null) return;
                    userId = polarisService.getUserId();
                    notifyCallbacks(config, callback);
                    requesting = false;
                } else {
                    dispatchError(10002, jsonData, callback);
                }
            } catch (Throwable e) {
                // Network failures report 10001 and zero lastRequestTime, so the next non-forced
                // call can retry at once. Other failures, such as malformed JSON, report 10000 and
                // keep the throttle window.
                if (e instanceof IOException) {
                    dispatchError(10001, null, callback);
                    lastRequestTime = 0;
                    requesting = false;
                } else {
                    dispatchError(10000, null, callback);
                }
            } finally {
                requesting = false;
            }
        }
    }

    /**
     * Builds the message from the code and the optional server JSON, once per receiver; data is
     * null for local failures.
     */
    private void dispatchError(final int errorCode, final JSONObject data, final PolarisCallback<FeatureConfig> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(errorCode, ResponseUtils.getErrorMessage(errorCode, data));
                }
                for (PolarisCallback<FeatureConfig> listener : callbacks) {
                    if (listener != null) {
                        listener.onFailed(errorCode, ResponseUtils.getErrorMessage(errorCode, data));
                    }
                }
            }
        });
    }
}
