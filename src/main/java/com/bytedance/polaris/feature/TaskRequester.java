/*
 * Sends a task request for a given task id to the server and reports the outcome on the main
 * thread. requestTask checks login, that the API is enabled and that the network is available,
 * answering each failed check with its own code, and otherwise queues a RequestTask. The task
 * POSTs a JSON body holding task_id. It then posts either the data object through onSuccess, or a
 * code and an optional message through onFailed, to the main looper.
 */
package com.bytedance.polaris.feature;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CallbackHandler;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisCallback;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.ResponseUtils;

import java.io.IOException;

import org.json.JSONObject;

public class TaskRequester implements CallbackHandler.Callback {


    private static volatile TaskRequester instance;

    public static TaskRequester getInstance() {
        if (instance == null) {
            synchronized (TaskRequester.class) {
                if (instance == null) {
                    instance = new TaskRequester();
                }
            }
        }
        return instance;
    }

    private final CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), this);

    /**
     * Captured once when the singleton is first created, so later changes to Polaris.getApi() are
     * not seen here; the login check in requestTask reads the API fresh each time.
     */
    private PolarisApi polarisApi = Polaris.getApi();

    private Context context;

    private TaskRequester() {
        context = Polaris.getContext();
    }

    /**
     * Checks run in this order, so a logged-out user gets 10005 even when disabled or offline, and
     * a disabled API gets 10003 before the network check yields 10008.
     */
    public void requestTask(int taskId, PolarisCallback<JSONObject> callback) {
        if (!Polaris.getApi().isLogin()) {
            postCallback(10005, null, callback);
            return;
        }
        if (!polarisApi.isEnabled()) {
            postCallback(10003, null, callback);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            postCallback(10008, null, callback);
            return;
        }
        TaskExecutor.submit(new RequestTask(taskId, callback));
    }


    /**
     * Posts onFailed to the main looper. With a null callback nothing is posted, so callers may
     * pass null to fire and forget.
     */
    private void postCallback(final int code, final String errorText, final PolarisCallback<JSONObject> callback) {
        if (callback != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onFailed(code, errorText);
                }
            });
        }
    }

    @Override
    public void handleMsg(Message msg) {
    }


    private class RequestTask implements Runnable {
        private final PolarisCallback<JSONObject> callback;
        private int taskId;

        RequestTask(int taskId, PolarisCallback<JSONObject> callback) {
            this.taskId = taskId;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                StringBuilder url = new StringBuilder(ApiUrls.TASK);

                CommonParams.addCommonParams(url, true);

                JSONObject params = new JSONObject();
                params.put("task_id", taskId);

                // The body is UTF-8 JSON such as {"task_id":7}, sent with a matching content type.
                byte[] body = params.toString().getBytes("utf-8");
                String contentType = "application/json; charset=utf-8";
                String response = polarisApi.executePost(20480, url.toString(), body, contentType);

                // An empty response and a server-side failure are both reported through onFailed. A
                // failure carries the server's err_tips text as the message.
                if(StringUtils.isEmpty(response)) {
                    postCallback(10002, null, callback);
                } else {
                    JSONObject resp = new JSONObject(response);
                    if(!ResponseUtils.isSuccess(resp)) {
                        String errorText = resp.optString("err_tips");
                        postCallback(ResponseUtils.getErrorCode(resp), errorText, callback);
                    } else {
                        final JSONObject data = resp.optJSONObject("data");
                        // A success status without a data object is reported as 10000.
                        if (data != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onSuccess(data);
                                }
                            });
                        } else {
                            postCallback(10000, null, callback);
                        }
                    }
                }

            } catch (Throwable e) {
                // IOException maps to 10009; every other throwable, including a JSON parse
                // failure, maps to 10000.
                int code = 10000;
                if (e instanceof IOException) {
                    code = 10009;
                }
                postCallback(code, null, callback);
            }
        }
    }
}
