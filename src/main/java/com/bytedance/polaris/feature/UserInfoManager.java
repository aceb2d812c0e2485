/*
 * Fetches the logged-in user's data from the server on a background executor and caches it in
 * userInfo, together with the id of the user it belongs to. fetchUserInfo requires a network and a
 * logged-in user, invalidates the cache when the account changes, and throttles non-forced calls
 * by time and by an in-flight flag. UserInfoFetchTask performs the GET and parses the data object
 * into a PolarisData. It reports through dispatchSuccess or dispatchError, both posted to a
 * main-looper handler that calls the per-call callback and then each one registered with
 * addCallback. clearCache lets the next non-forced call pass the time check.
 */
package com.bytedance.polaris.feature;

import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.polaris.PolarisConfig;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisCallback;
import com.bytedance.polaris.model.PolarisData;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.ResponseUtils;

import java.io.IOException;

import org.json.JSONObject;

public class UserInfoManager implements WeakHandler.IHandler {
    /**
     * Being volatile, together with the locked second null check in getInstance, means other
     * threads see a fully constructed instance.
     */
    private static volatile UserInfoManager instance;
    /**
     * Null until the first successful fetch, and null again after a user switch or clearCache.
     */
    public PolarisData userInfo;
    /**
     * Id of the user the cached userInfo belongs to, compared with the current user on each fetch.
     */
    public long userId = 0;
    private final PolarisApi polarisService;
    private final WeakHandler handler;
    /**
     * Listeners added through addCallback; null entries are skipped during dispatch.
     */
    private WeakContainer<PolarisCallback<PolarisData>> callbacks = new WeakContainer<>();
    /**
     * True from submit until the task's finally block runs; while true, non-forced calls get
     * 10004.
     */
    private boolean requesting = false;
    private long lastRequestTime;

    private UserInfoManager() {
        polarisService = Polaris.getApi();
        handler = new WeakHandler(Looper.getMainLooper(), this);
    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null callbacks are ignored; no removal method exists here.
     */
    public void addCallback(final PolarisCallback<PolarisData> callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }


    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Posted so listeners run on the main thread; the per-call callback is invoked before the
     * registered ones.
     */
    private void dispatchSuccess(final PolarisData data, final PolarisCallback<PolarisData> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                for (PolarisCallback<PolarisData> listener : callbacks) {
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                }
            }
        });
    }

    /**
     * Unlike the no-network case, which returns with no callback, a logged-out user gets error
     * 10003. Example with a 30000 ms interval: a non-forced call 10 s after the previous one gets
     * 10004. The same call after 40 s, with no task in flight, starts a new task. Forced calls
     * ignore both checks.
     */
    public void fetchUserInfo(final PolarisCallback<PolarisData> callback, boolean forceRequest) {
        if (!NetworkUtils.isNetworkAvailable(Polaris.getContext())) return;
        if (polarisService == null) return;
        if (!polarisService.isLogin()) {
            dispatchError(10003, null, callback);
            return;
        }
        // Data fetched for a different account is dropped and the request is forced.
        if (userInfo != null && userId != polarisService.getUserId()) {
            userInfo = null;
            forceRequest = true;
        }
        if(!forceRequest) {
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
            com.bytedance.common.utility.concurrent.TaskExecutor.submit(new UserInfoFetchTask(callback));
        } else {
            requesting = true;
            lastRequestTime = System.currentTimeMillis();
            com.bytedance.common.utility.concurrent.TaskExecutor.submit(new UserInfoFetchTask(callback));
        }
    }

    /**
     * Every exit path reaches the finally block, so requesting is cleared even after early
     * returns.
     */
    private class UserInfoFetchTask implements Runnable {
        private final PolarisCallback<PolarisData> callback;

        UserInfoFetchTask(PolarisCallback<PolarisData> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                StringBuilder builder = new StringBuilder(ApiUrls.USER_INFO_URL);
                CommonParams.addCommonParams(builder, true);
                builder.append("&sub_version=2");
                String url = builder.toString();
                String result = Polaris.getApi().executeGet(20480, url);
                // An empty reply, a non-success response and missing data each report 10002,
                // passing the JSON along when there is one.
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
                    userInfo = new PolarisData();
                    userInfo.parse(info);
                    // If the API is gone here, userInfo keeps the new data, but no callback fires
                    // and userId is not updated.
                    PolarisApi polarisService = Polaris.getApi();
                    if (polarisService == null) return;
                    userId = polarisService.getUserId();
                    dispatchSuccess(userInfo, callback);
                    requesting = false;
                } else {
                    dispatchError(10002, jsonData, callback);
                }
            } catch (Throwable e) {
                // An IOException reports 10001 and zeroes lastRequestTime so a retry is not
                // throttled; any other throwable reports 10000.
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
     * The error text comes from ResponseUtils using the code and the server JSON, which is null
     * for local failures.
     */
    private void dispatchError(final int errorCode, final JSONObject data, final PolarisCallback<PolarisData> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(errorCode, ResponseUtils.getErrorMessage(errorCode, data));
                }
                for (PolarisCallback<PolarisData> listener : callbacks) {
                    if (listener != null) {
                        listener.onFailed(errorCode, ResponseUtils.getErrorMessage(errorCode, data));
                    }
                }
            }
        });
    }

    /**
     * Zeroing lastRequestTime removes the time throttle for the next non-forced fetch. A request
     * still in flight keeps blocking it and may store data again when it finishes.
     */
    public void clearCache() {
        userInfo = null;
        lastRequestTime = 0;
    }
}
