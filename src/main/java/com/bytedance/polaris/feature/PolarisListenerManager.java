/*
 * Process-wide singleton that POSTs to a caller-given URL on a background executor and reports the
 * outcome to every registered PolarisRewardListener on the main thread. Local failures are mapped
 * to fixed codes: 10000 for a missing API or an unexpected error, 10001 for an IOException, and
 * 10002 for an empty response. A server response is judged by ResponseUtils, which decides between
 * onSuccess and onFailed. handleMsg does nothing; every delivery goes through handler.post.
 */
package com.bytedance.polaris.feature;

import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.ListenerContainer;
import com.bytedance.common.utility.collection.MessageHandler;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisRewardListener;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.ResponseUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PolarisListenerManager implements MessageHandler.Callback {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PolarisListenerManager instance;

    private final MessageHandler handler = new MessageHandler(Looper.getMainLooper(), this);
    private ListenerContainer<PolarisRewardListener> listeners;

    private PolarisListenerManager() {
        listeners = new ListenerContainer<>();
    }

    public static PolarisListenerManager getInstance() {
        if (instance == null) {
            synchronized (PolarisListenerManager.class) {
                if (instance == null) {
                    instance = new PolarisListenerManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMsg(Message msg) {

    }

    public void addListener(PolarisRewardListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(PolarisRewardListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void requestData(String url) {
        // A null or empty URL is dropped silently, and no listener is told.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        TaskExecutor.submit(new FetchDataTask(url));
    }

    class FetchDataTask implements Runnable {
        private final String url;

        public FetchDataTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // Without an API the request never starts, and listeners get 10000.
                if (Polaris.getApi() == null) {
                    notifyListeners(10000, null);
                    return;
                }
                StringBuilder baseUrl = new StringBuilder(url);
                CommonParams.addCommonParams(baseUrl, true);

                String reqUrl = baseUrl.toString();
                String response = Polaris.getApi().executePost(20480, reqUrl, new ArrayList<>());
                if (StringUtils.isEmpty(response)) {
                    notifyListeners(10002, null);
                    return;
                }

                // Parsing and dispatch run on the main thread. If parsing fails, json stays null
                // and is passed to ResponseUtils as it is.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (ResponseUtils.isSuccess(json)) {
                            for (PolarisRewardListener listener : listeners) {
                                listener.onSuccess();
                            }
                        } else {
                            for (PolarisRewardListener listener : listeners) {
                                listener.onFailed(ResponseUtils.getErrorMessage(ResponseUtils.getErrorCode(json), json), ResponseUtils.getErrorCode(json));
                            }
                        }
                    }
                });

            } catch (Throwable t) {
                // Network I/O failures become 10001; anything else, including a missing API on the
                // second getApi call, becomes 10000.
                if (t instanceof IOException) {
                    notifyListeners(10001, null);
                } else {
                    notifyListeners(10000, null);
                }
            }
        }
    }

    /**
     * Posts onFailed to every listener on the main thread. Every caller in this class passes null
     * as reason, so the message comes from the error code alone.
     */
    private void notifyListeners(final int errorCode, final JSONObject reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PolarisRewardListener listener : listeners) {
                    listener.onFailed(ResponseUtils.getErrorMessage(errorCode, reason), errorCode);
                }
            }
        });
    }
}
