/*
 * Keeps the current reminder info fetched from the server and schedules a refetch at the time the
 * server names. fetchRemindInfo checks login and enablement, throttles non-forced calls by the
 * configured remind interval, and hands a FetchRemindTask to the executor. The task stores
 * remindInfo and remindDelay, then on the main looper schedules the next reminder and notifies the
 * callback and the registered listeners. Message 1001 from scheduleRemind, and a connectivity
 * receiver registered at construction, both trigger forced fetches. Failures reach the callback as
 * a numeric code.
 */
package com.bytedance.polaris.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CallbackHandler;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.polaris.PolarisConfig;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisCallback;
import com.bytedance.polaris.depend.RemindListener;
import com.bytedance.polaris.model.RemindInfo;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.ResponseUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class RemindInfoManager implements CallbackHandler.Callback {


    private static volatile RemindInfoManager instance;

    public static RemindInfoManager getInstance() {
        if (instance == null) {
            synchronized (RemindInfoManager.class) {
                if (instance == null) {
                    instance = new RemindInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * The connectivity receiver is registered here, once per singleton, with whatever context
     * Polaris holds when getInstance is first called; a null context is only reported as an event.
     */
    private RemindInfoManager() {
        registerNetworkReceiver(Polaris.getContext());
    }

    private final CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), this);

    /**
     * Iterated on the main thread after each successful fetch; being a set, adding the same
     * listener twice has no extra effect.
     */
    private Set<RemindListener> listeners = new HashSet<>();

    /**
     * Written by the background task and read on the main thread; it is null after clear() or when
     * the server data could not be parsed.
     */
    public RemindInfo remindInfo;

    /**
     * -1 means no delay is known. A successful parse sets it from the API, and clear() and every
     * failure path reset it to -1.
     */
    private long remindDelay = -1;

    public long getRemindDelay() {
        return remindDelay;
    }

    /**
     * Time of the last submitted fetch in milliseconds; forced fetches update it too, so they
     * restart the throttle window for later non-forced calls.
     */
    private long lastFetchTime;

    private BroadcastReceiver networkReceiver;

    private void registerNetworkReceiver(Context context) {
        if (context == null) {
            reportStackTrace();
            return;
        }

        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                // Kept per receiver instance and starting at 0, so the first connectivity
                // broadcast always passes the one-second check.
                public long lastReceiveTime;

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // refetch at most once per second on connectivity changes
                        long currentTime = System.currentTimeMillis();
                        // Example: broadcasts at t and t+400 ms produce one fetch; a third at
                        // t+1200 ms passes and moves lastReceiveTime to t+1200.
                        if (currentTime - lastReceiveTime < 1000) {
                            return;
                        } else {
                            lastReceiveTime = currentTime;
                        }
                        fetchRemindInfo(null, true);
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Sends the current thread's stack, one frame per line, together with whether Polaris was
     * initialized, as a "polaris" event so a missing context can be traced. Any failure while
     * building or sending the event is only logged.
     */
    private void reportStackTrace() {
        JSONObject eventJson;
        try {
            Thread thread = Thread.currentThread();
            eventJson = new JSONObject();
            StringBuilder builder = new StringBuilder();
            for (StackTraceElement traceElement: thread.getStackTrace()) {
                builder.append(traceElement.toString());
                builder.append("\n");
            }
            eventJson.put("trace", builder.toString());
            eventJson.put("is_init", Polaris.isInitialized());
            Polaris.getApi().onEvent("polaris", eventJson);
        } catch (Throwable e) {
            Logger.error("polaris", e.getMessage(), e);
        }
    }


    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        // 1001 is the message scheduleRemind posts. Handling it forces a fetch, bypassing the
        // interval throttle.
        if (msg.what == 1001) {
            fetchRemindInfo(null, true);
        }
    }

    private boolean isPolarisReady() {
        return Polaris.getApi() != null && Polaris.getApi().isLogin();
    }

    /**
     * Does nothing when no user is logged in. When both the API and the remind config are
     * disabled, the stored reminder is cleared instead of fetched. A forced call always submits; a
     * non-forced call within getRemindInterval ms of the last submission is dropped without any
     * callback.
     */
    public void fetchRemindInfo(PolarisCallback<RemindInfo> callback, boolean force) {
        if (! isPolarisReady()) {
            return;
        }
        PolarisApi api = Polaris.getApi();
        if (api != null && (!api.isEnabled() && !PolarisConfig.getInstance().isRemindEnabled())) {
            RemindInfoManager.getInstance().clear();
            return;
        }

        long currentTime = System.currentTimeMillis();

        if (force) {
            lastFetchTime = currentTime;
            TaskExecutor.submit(new FetchRemindTask(callback));
            return;
        }

        // Example: with an interval of 60000, a last fetch at 100000 and a call at 130000, 30000 <
        // 60000, so the call returns; a call at 170000 submits.
        if (currentTime - lastFetchTime < PolarisConfig.getInstance().getRemindInterval()) {
            return;
        }
        lastFetchTime = currentTime;
        TaskExecutor.submit(new FetchRemindTask(callback));
    }

    public boolean hasActiveRemind() {
        return (remindInfo != null) && remindInfo.enabled;
    }

    public void clear() {
        remindInfo = null;
        remindDelay = -1;
    }

    /**
     * The enabled check reads the stored field through hasActiveRemind, while the times come from
     * the argument. The difference between remindTime and getCurrentTime is used directly as the
     * message delay in milliseconds, e.g. 5000 apart gives a 5000 ms delay. Non-positive times, or
     * a delay that is not positive, leave any pending message in place.
     */
    private void scheduleRemind(RemindInfo remindInfo) {
        if (remindInfo == null) {
            return;
        }

        if (hasActiveRemind()) {
            if (remindInfo.remindTime <= 0 || remindInfo.getCurrentTime() <= 0) {
                return;
            }
            long delay = remindInfo.remindTime - remindInfo.getCurrentTime();
            if (delay > 0) {
                // Removing the pending 1001 first keeps at most one scheduled refetch.
                handler.removeMessages(1001);
                handler.sendEmptyMessageDelayed(1001, delay);
            }
        }
    }


    private class FetchRemindTask implements Runnable {
        private final PolarisCallback<RemindInfo> callback;

        FetchRemindTask(PolarisCallback<RemindInfo> callback) {
            this.callback = callback;
        }


        @Override
        public void run() {
            // resp and errCode carry the failure state to the onFailed post at the end; the
            // success path returns before reaching it.
            JSONObject resp = null;
            int errCode = 0;
            try {
                StringBuilder url = new StringBuilder(ApiUrls.REMIND);

                CommonParams.addCommonParams(url, true);

                String response = Polaris.getApi().executeGet(20480, url.toString());

                // An empty response is reported with code 10000.
                if(StringUtils.isEmpty(response)) {
                    remindDelay = -1;
                    errCode = 10000;
                } else {
                    resp = new JSONObject(response);
                    if(!ResponseUtils.isSuccess(resp)) {
                        errCode = ResponseUtils.getErrorCode(resp);
                        remindDelay = -1;
                    } else {
                        // A successful response with no data falls through to onFailed with code 0.
                        JSONObject data = resp.optJSONObject("data");
                        if (data != null) {
                            // A null result from fromJson still takes the success path, so the
                            // callback and listeners receive null.
                            remindInfo = RemindInfo.fromJson(data);
                            if (remindInfo != null) {
                                PolarisApi api = Polaris.getApi();
                                if (api != null) {
                                    remindDelay = api.getRemindDelay();
                                } else {
                                    remindDelay = -1;
                                }
                            } else {
                                remindDelay = -1;
                            }

                            // Scheduling, the callback and the listeners all run on the main
                            // looper. The Runnable reads the remindInfo field when it runs, not
                            // when it is posted.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    scheduleRemind(remindInfo);
                                    if (callback != null) {
                                        callback.onSuccess(remindInfo);
                                    }
                                    for(RemindListener listener : listeners) {
                                        if (listener != null) {
                                            listener.onRemindChanged(remindInfo);
                                        }
                                    }
                                }
                            });
                            return;
                        }
                    }
                }

            } catch (Throwable e) {
                remindDelay = -1;
                // IOException maps to 10001; any other throwable, including JSON parse errors,
                // maps to 10002.
                errCode = e instanceof IOException ? 10001 : 10002;
            }

            final JSONObject errorResponse = resp;
            final int resultCode = errCode;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // errorResponse is null when no response was parsed; getErrorMessage
                        // receives both the code and that response.
                        callback.onFailed(resultCode, ResponseUtils.getErrorMessage(resultCode, errorResponse));
                    }
                }
            });
        }
    }

}
