/*
 * Requests the reading award for one content group. requestAward runs its checks on the caller's
 * thread: positive group id, API enabled, user logged in, network up, and the group not already
 * submitted. Each failed check except the first reports an error code. It then records the group
 * and runs FetchAwardTask on the task executor, which builds a GET URL, parses the JSON reply and
 * reports back. Results go through a handler on the main looper.
 */
package com.bytedance.polaris.feature;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.polaris.depend.AwardCallback;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.model.RewardInfo;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.ResponseUtils;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONObject;

public class ReadAwardManager implements com.bytedance.common.utility.collection.WeakHandler.IHandler{

    private static volatile ReadAwardManager instance;

    /**
     * Group ids already sent, shared across the process. Nothing here removes them, so each group
     * is requested at most once per process.
     */
    private static ArrayList<Long> submittedIds = new ArrayList<>();

    private static ArrayList<Long> finishedIds = new ArrayList<>();

    @Retention(RetentionPolicy.SOURCE)
    public @interface AWARD_TYPE {
    }

    /**
     * Bound to the main looper, so posted results reach the callback on the main thread whatever
     * thread made the call.
     */
    private final com.bytedance.common.utility.collection.WeakHandler handler = new com.bytedance.common.utility.collection.WeakHandler(Looper.getMainLooper(), this);

    /**
     * Captured once when the singleton is built. The login and network checks use these, while the
     * enabled check looks up the API afresh.
     */
    private PolarisApi polarisService;
    private Context context;

    private ReadAwardManager() {
        polarisService = Polaris.getApi();
        context = Polaris.getContext();
    }

    public static ReadAwardManager getInstance() {
        if(instance == null) {
            synchronized (ReadAwardManager.class) {
                if(instance == null) {
                    instance = new ReadAwardManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Error codes posted: 10005 when the API is disabled, 10003 when logged out, 10008 without
     * network, 10006 for a repeated group. A group id of 0 or less returns with no callback at
     * all. The task always gets award type 1 from here.
     */
    public void requestAward(final int taskId, final long groupId, final boolean isPush, String goldCoin, AwardCallback callback) {
        if(groupId <= 0) {
            return;
        }

        if(!Polaris.getApi().isEnabled()) {
            postResult(10005, null, callback);
            return;
        }

        if(!polarisService.isLogin()) {
            postResult(10003, null, callback);
            return;
        }

        if(!NetworkUtils.isNetworkAvailable(context)) {
            postResult(10008, null, callback);
            return;
        }

        // a request for this group was already sent
        if(submittedIds.contains(groupId)) {
            postResult(10006, null, callback);
            return;
        }

        // Recorded before the request runs, so a second call for the same group gets 10006,
        // whether it comes during the fetch or after it, and even after a failure.
        submittedIds.add(groupId);

        com.bytedance.common.utility.concurrent.TaskExecutor.submit(new FetchAwardTask(taskId, groupId, isPush, 1, goldCoin, callback));
    }

    /**
     * Wraps each error report in a handler post so onFail runs on the main thread. The message
     * comes from ResponseUtils, built from the code and the optional response JSON.
     */
    private void postResult(final int code, final JSONObject ext, final AwardCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onFail(code, ResponseUtils.getErrorMessage(code, ext));
                }
            }
        });
    }

    private class FetchAwardTask implements Runnable {
        private long groupId;
        private boolean isPush;
        /**
         * Selects the endpoint: 1 for news, 2 for video; any other value fails with 10000.
         */
        private int awardType;
        private String goldCoin;
        private final AwardCallback callback;
        private int taskId;

        public FetchAwardTask(int taskId, long groupId, boolean isPush, int awardType, String goldCoin, AwardCallback callback) {
            this.groupId = groupId;
            this.isPush = isPush;
            this.awardType = awardType;
            this.goldCoin = goldCoin;
            this.callback = callback;
            this.taskId = taskId;
        }

        @Override
        public void run() {
            try {
                StringBuilder urlBuilder;
                if(awardType == 1) {
                    urlBuilder = new StringBuilder(ApiUrls.NEWS_AWARD);
                } else if(awardType == 2) {
                    urlBuilder = new StringBuilder(ApiUrls.VIDEO_AWARD);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null) {
                                callback.onFail(10000, "unsupport type : " + awardType);
                            }
                        }
                    });
                    return;
                }
                // Example for group 42, task 7, a push impression and gold coin "10": the common
                // parameters are followed by
                // &group_id=42&task_id=7&impression_type=push&gold_coin=10. The last two parts
                // appear only when isPush is true or goldCoin is non-empty.
                CommonParams.addCommonParams(urlBuilder, true);

                urlBuilder.append("&group_id=");
                urlBuilder.append(groupId);

                urlBuilder.append("&task_id=");
                urlBuilder.append(taskId);

                if(isPush) {
                    urlBuilder.append("&impression_type=");
                    urlBuilder.append("push");
                }

                if (!TextUtils.isEmpty(goldCoin)) {
                    urlBuilder.append("&gold_coin=");
                    urlBuilder.append(goldCoin);
                }

                String url = urlBuilder.toString();

                String respStr = polarisService.executeGet(20480, url);
                // An empty reply is reported as 10002. A reply whose status is not success passes
                // on its own error code, with the whole JSON used to build the message.
                if(StringUtils.isEmpty(respStr)) {
                    postResult(10002, null, callback);
                    return;
                }
                final JSONObject resObj = new JSONObject(respStr);
                if(!ResponseUtils.isSuccess(resObj)) {
                    postResult(ResponseUtils.getErrorCode(resObj), resObj, callback);
                    return;
                } else {
                    // Only type 1 with a data object yields a RewardInfo. It is tagged with the
                    // requested group id before onSuccess is posted.
                    JSONObject dataObj = resObj.optJSONObject("data");
                    if (dataObj != null) {
                        if (awardType == 1) {
                            final RewardInfo rewardInfo = RewardInfo.fromJson(dataObj);
                            rewardInfo.groupId = groupId;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(rewardInfo);
                                    }
                                }
                            });
                        }
                    }
                }

            } catch (final Throwable e) {
                // IOExceptions report 10009. Anything else, including a malformed JSON reply,
                // reports 10000 through the handler. Both use the stack trace as the message.
                if(e instanceof IOException) {
                    if (callback != null) {
                        callback.onFail(10009, Log.getStackTraceString(e));
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(10000, Log.getStackTraceString(e));
                            }
                        }
                    });
                }
            }
        }
    }
}
