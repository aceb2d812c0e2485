/*
 * Singleton that, for users who are not logged in, fetches share-reward info and passes a map
 * keyed by share channel to a single listener on the main thread. fetchRewardInfo submits
 * FetchRewardInfoTask, which builds the map and sends message 10020 through the main-looper
 * handler, and handleMsg forwards it to the listener. Nothing is delivered when the response is
 * empty or unsuccessful, when no channel is present, or when an exception occurs, since every
 * exception is swallowed.
 */
package com.bytedance.polaris.feature;

import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.MessageHandler;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.model.ShareInfo;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.ResponseUtils;

import java.util.Map;

import org.json.JSONObject;

public class RewardInfoManager implements MessageHandler.Callback {

    private static volatile RewardInfoManager instance;

    private RewardInfoListener listener;

    private final MessageHandler handler = new MessageHandler(Looper.getMainLooper(), this);


    private RewardInfoManager() {
    }

    public interface RewardInfoListener {
        void onDataLoaded(Map<String, ShareInfo> map);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 10020:
                if (msg.obj instanceof Map) {
                    // Unchecked cast; FetchRewardInfoTask is the only sender of 10020 and always
                    // attaches a Map<String, ShareInfo>.
                    Map<String, ShareInfo> data = (Map<String, ShareInfo>) msg.obj;
                    if (listener != null) {
                        listener.onDataLoaded(data);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * The method is already synchronized, so the inner double-checked block adds nothing beyond
     * that lock.
     */
    public static synchronized RewardInfoManager getInstance() {
        if (instance == null) {
            synchronized (RewardInfoManager.class) {
                if (instance == null) {
                    instance = new RewardInfoManager();
                }
            }
        }
        return instance;
    }


    public void fetchRewardInfo() {
        // Logged-in users are skipped. getApi is called here without a null check.
        if (Polaris.getApi().isLogin()) {
            return;
        }

        TaskExecutor.submit(new FetchRewardInfoTask());
    }

    private class FetchRewardInfoTask implements  Runnable {

        FetchRewardInfoTask() {
        }

        @Override
        public void run() {
            try {
                PolarisApi polarisApi = com.bytedance.polaris.depend.Polaris.getApi();
                StringBuilder sb = new StringBuilder(ApiUrls.SHARE_INFO_URL);
                sb.append("&task_id=");
                // task_id=100 is appended before the common parameters are added.
                sb.append(100);
                CommonParams.addCommonParams(sb, true);
                String urlResult = sb.toString();

                String result = polarisApi.executeGet(20480, urlResult);
                if (StringUtils.isEmpty(result)) {
                    return;
                }
                JSONObject json = new JSONObject(result);
                if (!ResponseUtils.isSuccess(json)) {
                    return;
                }

                // Server keys are renamed for callers: "weixin" becomes "weixin_friend",
                // "weixin_moments" becomes "weixin_moment", and "qq" stays "qq".
                Map<String, ShareInfo> map = new ArrayMap<>();
                JSONObject data = json.optJSONObject("data");
                // If the response has no data object, data is null and this throws
                // NullPointerException. The empty catch swallows it, and the listener is not
                // called.
                JSONObject item = data.optJSONObject("weixin");
                if (item != null) {
                    map.put("weixin_friend", ShareInfo.fromJson(item));
                }

                item = data.optJSONObject("weixin_moments");
                if (item != null) {
                    map.put("weixin_moment", ShareInfo.fromJson(item));
                }

                item = data.optJSONObject("qq");
                if (item != null) {
                    map.put("qq", ShareInfo.fromJson(item));
                }

                // An empty map is not sent, so the listener only ever sees at least one channel.
                if (!map.isEmpty()) {
                    Message msg = handler.obtainMessage(10020, map);
                    handler.sendMessage(msg);
                }
            } catch (Throwable t) {
            }
        }
    }


    /**
     * Holds a single listener: a new call replaces the previous one, and null stops delivery.
     */
    public void setListener(RewardInfoListener listener) {
        this.listener = listener;
    }

}
