/*
 * Singleton that fetches red-packet data per packet id, caches it in a concurrent map, and reports
 * task success or failure to PolarisTaskListeners on the main thread. It also shows the big
 * red-packet dialog, at most once per instance. requestRedPacket checks the network, whether the
 * service is enabled and whether a packet is already cached, then submits RedPacketFetchTask. That
 * task builds the URL, stores the parsed RedPacket under packetId and posts onTaskSuccess. Failure
 * codes are 10001 for no network or an IOException, 10005 for a disabled service, 10007 for a
 * packet already cached for this user, 10002 for an empty response or missing data, 10000 for
 * other errors, or the server's own code. showFeedRedPacket stops requesting once showBigPacket
 * has persisted the guide flag.
 */
package com.bytedance.polaris.feature;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.ListenerContainer;
import com.bytedance.common.utility.collection.MessageHandler;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.polaris.base.PolarisSettings;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisActionCallback;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisTaskListener;
import com.bytedance.polaris.dialog.PolarisDialogManager;
import com.bytedance.polaris.model.RedPacket;
import com.bytedance.polaris.ui.RedPacketDialog;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.PolarisLog;
import com.bytedance.polaris.utils.ResponseUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class RedPacketManager implements MessageHandler.Callback {

    private static volatile RedPacketManager instance;

    private final MessageHandler handler;
    /**
     * ConcurrentHashMap, because background fetch tasks write to it while main-thread callers read
     * and remove entries.
     */
    private Map<Integer, RedPacket> packets;
    private ListenerContainer<PolarisTaskListener> listeners;
    /**
     * Read once when the singleton is built, and used without a null check in requestRedPacket and
     * the fetch task. The Polaris API must therefore be set before getInstance first runs, or
     * those calls throw NullPointerException.
     */
    private final PolarisApi service = Polaris.getApi();
    private boolean guideShown;
    private RedPacketDialog bigPacketDialog;
    /**
     * Only showBigPacket changes this, and only ever sets it to true.
     */
    public boolean bigPacketShown = false;

    private RedPacketManager() {
        handler = new MessageHandler(Looper.getMainLooper(), this);
        this.packets = new ConcurrentHashMap<>();
        this.listeners = new ListenerContainer<>();
    }

    public static RedPacketManager getInstance() {
        if (instance == null) {
            synchronized (RedPacketManager.class) {
                if (instance == null) {
                    instance = new RedPacketManager();
                }
            }
        }
        return instance;
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    public void setGuideShown(boolean guideShown) {
        this.guideShown = guideShown;
    }

    public void addListener(PolarisTaskListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void showFeedRedPacket() {
        boolean guideShown = PolarisSettings.getInstance().getBoolean("key_redpacket_guide_has_show", false);
        if (guideShown) {
            return;
        }
        // Uses 10001 as both the listener task id and the packet cache key, and asks for
        // display-only data from "feed".
        Polaris.requestRedPacket(10001, 10001, false, "feed", true);
    }

    @Override
    public void handleMsg(Message msg) {

    }

    public void removeListener(PolarisTaskListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners(final int id, final int errorCode, final JSONObject reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PolarisTaskListener listener : listeners) {
                    listener.onTaskFailed(id, errorCode, ResponseUtils.getErrorMessage(errorCode, reason));
                }
            }
        });
    }

    public void requestRedPacket(final int id, final int packetId, final boolean isInviteVisible, String from, boolean onlyDisplay) {
        if (!NetworkUtils.isNetworkAvailable(Polaris.getContext())) {
            notifyListeners(id, 10001, null);
            return;
        }
        if (!service.isEnabled()) {
            notifyListeners(id, 10005, null);
            return;
        }

        RedPacket packet = packets.get(packetId);
        // A packet already cached for the current user is rejected with 10007 without any network
        // call, unless onlyDisplay is set. For example, with packet 10001 cached for user 42,
        // onlyDisplay false returns 10007, while onlyDisplay true drops the cached packet and
        // fetches it again.
        if (packet != null && packet.userId == service.getUserId() && !onlyDisplay) {
            notifyListeners(id, 10007, null);
            return;
        }

        // Removed before the fetch starts, so getPacket returns null until the new result is
        // stored.
        packets.remove(packetId);
        TaskExecutor.submit(new RedPacketFetchTask(id, packetId, isInviteVisible, from, onlyDisplay));
    }

    public RedPacket getPacket(int entryId) {
        return packets.get(entryId);
    }

    public void removePacket(int key) {
        packets.remove(key);
    }

    private class RedPacketFetchTask implements Runnable {

        private boolean inviteCode = false;
        private int taskId;
        private final int packetId;
        private String from;
        private boolean onlyDisplay;

        RedPacketFetchTask(int taskId, int packetId, boolean inviteCode, String from, boolean onlyDisplay) {
            this.taskId = taskId;
            this.packetId = packetId;
            this.inviteCode = inviteCode;
            this.from = from;
            this.onlyDisplay = onlyDisplay;
        }

        @Override
        public void run() {
            try {
                StringBuilder sb = new StringBuilder(ApiUrls.RED_PACKET_URL);
                CommonParams.addCommonParams(sb, true);
                sb.append("&task_id=");
                // The task_id query value is always 6; the taskId field only identifies the
                // request to listeners.
                sb.append(6);
                if (inviteCode) {
                    sb.append("&invite_code=1");
                }
                if (!TextUtils.isEmpty(from)) {
                    sb.append("&from=" + from);
                }
                // Sends only_display as "true" or "false".
                sb.append("&only_display=" + String.valueOf(onlyDisplay).toLowerCase());

                String url = sb.toString();
                String json = service.executeGet(20480, url);
                if (StringUtils.isEmpty(json)) {
                    notifyListeners(taskId, 10002, null);
                    return;
                }

                JSONObject ret = new JSONObject(json);
                if (!ResponseUtils.isSuccess(ret)) {
                    // Listeners receive the server's own error code, and the full response is used
                    // for the message.
                    notifyListeners(taskId, ResponseUtils.getErrorCode(ret), ret);
                    return;
                }
                JSONObject data = ret.optJSONObject("data");
                if (data != null) {
                    // Stored before the success callback is posted, so listeners can read the
                    // packet with getPacket inside onTaskSuccess.
                    packets.put(packetId, RedPacket.fromJson(data));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (PolarisTaskListener listener : listeners) {
                                listener.onTaskSuccess(taskId);
                            }
                        }
                    });
                } else {
                    notifyListeners(taskId, 10002, null);
                }
            } catch (Throwable t) {
                if (t instanceof IOException) {
                    notifyListeners(taskId, 10001, null);
                } else {
                    notifyListeners(taskId, 10000, null);
                }
            }
        }
    }

    /**
     * Only packets with needShow set and type 1 qualify. Once bigPacketShown is true, nothing is
     * shown again, and this class only ever sets it to true. True only when the dialog is on
     * screen.
     */
    public boolean showBigPacket(RedPacket packet) {
        if (packet == null) {
            return false;
        }
        if (!packet.needShow || packet.type != 1) {
            return false;
        }

        final Activity activity = com.bytedance.polaris.depend.Polaris.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        final PolarisApi polarisApi = com.bytedance.polaris.depend.Polaris.getApi();
        if (polarisApi == null) {
            return false;
        }

        // Set even when bigPacketShown is already true and nothing new is displayed.
        getInstance().setGuideShown(true);

        if (!bigPacketShown) {
            bigPacketDialog = new RedPacketDialog(activity);
            bigPacketDialog.setAmount(RedPacket.formatAmount(packet.amount));
            bigPacketDialog.setOpenListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening closes the dialog, tells the dialog manager with false, then always
                    // starts a login flow. RedPacketActivity opens with from=feed only when login
                    // reports success.
                    bigPacketDialog.dismiss();
                    PolarisDialogManager.getInstance().dismissCurrent(false);

                    final PolarisActionCallback callback = new PolarisActionCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    try {
                                        Intent intent = new Intent(activity, RedPacketActivity.class);
                                        intent.putExtra("from", "feed");
                                        activity.startActivity(intent);
                                    } catch (Throwable t) {
                                        PolarisLog.logError(t);
                                    }
                                }
                            }
                        };

                    polarisApi.login(activity, null, null, null, null, callback);
                }
            });
            bigPacketDialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("red_packet_position", "feed");
                        params.put("is_logged_in", polarisApi.isLogin() ? 1 : 0);
                        polarisApi.onEvent("close_big_packet", params);
                    } catch (Throwable t) {
                    }
                    bigPacketDialog.dismiss();
                    // Closing resets guideShown to false and tells the dialog manager with true,
                    // unlike the open path.
                    RedPacketManager.getInstance().setGuideShown(false);
                    PolarisDialogManager.getInstance().dismissCurrent(true);
                }
            });
            getInstance().setGuideShown(true);
            bigPacketDialog.show();
            bigPacketShown = true;
            try {
                JSONObject obj = new JSONObject();
                obj.put("red_packet_position", "feed");
                obj.put("is_logged_in", polarisApi.isLogin() ? 1 : 0);
                polarisApi.onEvent("big_red_packet_show", obj);
            } catch (Throwable t) {
                PolarisLog.logError(t);
            }

            // Persisting this flag makes later showFeedRedPacket calls return without requesting.
            PolarisSettings.getInstance().putBoolean("key_redpacket_guide_has_show", true);
        }
        // On a later call after the dialog was dismissed, this returns false, because no new
        // dialog is created.
        return bigPacketDialog != null && bigPacketDialog.isShowing();
    }

    public void clear() {
        packets.clear();
    }
}
