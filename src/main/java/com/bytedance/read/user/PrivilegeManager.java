/*
 * Keeps a process-wide map of the user's privileges keyed by id, loaded from LocalStorage when the
 * class initializes, replaced by updatePrivileges whenever a server list arrives, and written back
 * to storage after each change. From each server list it posts a main-thread message for when the
 * soonest privilege runs out, and that message asks UserManager to refresh user info. It also
 * compares which of the three tracked ids appeared or disappeared and sends a local broadcast for
 * each one that did. For the inspires-book privilege it runs a one-second Timer that broadcasts
 * the remaining milliseconds. Receivers trigger refreshes on return to foreground and on reconnect
 * after a failed refresh, and rebuild the cache and countdown on login or logout. The pending,
 * succeeded and failed-since fields record whether an expiry-triggered refresh failed, so the
 * delay can be reported to monitoring.
 */
package com.bytedance.read.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.bytedance.article.common.monitor.exception.ExceptionReporter;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.http.ApiClient;
import com.bytedance.read.http.request.AddUserPrivilegeReq;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.reader.speech.core.SpeechDataManager;
import com.bytedance.read.user.model.PrivilegeFlagModel;
import com.bytedance.read.user.model.PrivilegeModel;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PrivilegeManager {

    /**
     * 免广告权益id
     */
    private static final String ID_NOAD_PRIVILEGE = "6670010538929427213";
    /**
     * 听书权益id
     */
    private static final String ID_TTS_PRIVILEGE = "6670010539353051907";
    /**
     * 激励数据权益id
     */
    private static final String ID_IBT_PRIVILEGE = "6679998866110026510";

    /**
     * LocalStorage key for the id-to-model map; loadCache reads it, and updatePrivileges and
     * saveLocalPrivilege overwrite it with the whole cache.
     */
    private static final String KEY_PRIVILEGE_CACHE = "key_privilege_cache";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile PrivilegeManager instance;

    //缓存
    private static HashMap<String, PrivilegeModel> privilegeCache = new HashMap<>();

    //倒计时相关
    private PrivilegeModel currentPrivilege;
    /**
     * Timer for the inspires-book countdown; startTimer replaces it and cancelTimer cancels it and
     * sets it to null.
     */
    private Timer timer;
    /**
     * Delivers message 100, posted by updatePrivileges for the soonest expiry; its obj becomes
     * currentPrivilege, which reportUpdateFailure reads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof PrivilegeModel) {
                PrivilegeModel newPrivilege = (PrivilegeModel) msg.obj;
                currentPrivilege = newPrivilege;
                Logger2.log("%1s权益(%2s)到期，触发更新权益", newPrivilege.getName(), newPrivilege.getId());
            }

            // Setting this before the refresh lets setUpdateSucceeded record a failure of this
            // refresh; while it is false, failures are ignored.
            updatePending = true; //标记正在更新权益
            UserManager.getInstance().refreshUserInfo();
        }
    };

    /**
     * Remaining countdown in milliseconds, -1 until a countdown starts; each Timer tick lowers it
     * by 1000.
     */
    private long leftTime = -1L;


    /**
     * On reconnect, retries the refresh only when the last recorded expiry-triggered refresh
     * failed.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {return;}
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info!= null && info.isConnected()) {
                        Logger2.log("网络链接状态变化，已连接");
                        if (!updateSucceeded) {
                            Logger2.log("有权益更新失败flag");
                            UserManager.getInstance().refreshUserInfo();
                        }
                    } else {
                        Logger2.log("网络链接状态变化，未连接");
                    }

                    break;
            }

        }
    };

    /**
     * Handles foreground return with a plain refresh, and login or logout by rebuilding cache and
     * countdown without a server call.
     */
    private BroadcastReceiver appStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {return;}
            switch (intent.getAction()) {
                case "action_app_visible_changed":
                    Logger2.log("应用从后台切换只前台，触发更新权益");
                    UserManager.getInstance().refreshUserInfo();
                    break;

                case "action_reading_user_login":
                case "action_reading_user_logout":
                    Logger2.log("用户登陆状态发生变化，更新权益缓存和倒计时状态");
                    loadCache(); //更新缓存
                    cancelTimer(); //停止倒计时
                    //重新启动倒计时
                    PrivilegeModel inspiresBookPrivilege = getInspiresBookPrivilege();
                    if (inspiresBookPrivilege != null) {
                        tryStartLeftTimeCounter(inspiresBookPrivilege.getExpireTime() * 1000L - System.currentTimeMillis());
                    }
                    break;
            }
        }
    };

    /**
     * The three ids checked by findChangedPrivilegeIds; their order here is the order in which
     * change broadcasts are sent.
     */
    private List<String> privilegeIds = new ArrayList<>();
    private boolean updateSucceeded; //标记权益信息是否成功从服务端获取到
    private boolean updatePending; //标记当前是否正在尝试向服务端请求权益信息
    private long updateFailedSince; //标记当前权益信息服务端更新失败时间

    static {
        // Fills the cache before any instance exists, so restoreCountdown in the constructor sees
        // the persisted privileges.
        loadCache();
    }

    public static PrivilegeManager getInstance() {
        if (instance == null) {
            synchronized (PrivilegeManager.class) {
                if (instance == null) {
                    instance = new PrivilegeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each construction registers both receivers again and may start a countdown; getInstance
     * builds the one shared instance.
     */
    public PrivilegeManager() {
        privilegeIds.add(ID_NOAD_PRIVILEGE);
        privilegeIds.add(ID_TTS_PRIVILEGE);
        privilegeIds.add(ID_IBT_PRIVILEGE);

        // Starts as succeeded, so a reconnect triggers no refresh until a failure has been
        // recorded.
        updateSucceeded = true;
        updatePending = false;
        updateFailedSince = -1L;

        registerReceivers();
        restoreCountdown();
    }


    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppUtils.getApplication().registerReceiver(connectivityReceiver, filter);

        AppUtils.registerReceiver2(appStateReceiver, "action_app_visible_changed", "action_reading_user_login", "action_reading_user_logout");
    }


    /**
     * Clears first so entries missing from storage do not survive; a null or empty stored map
     * leaves the cache empty.
     */
    @SuppressWarnings("unchecked")
    private static void loadCache() {
        privilegeCache.clear();
        Map<String, PrivilegeModel> cache = (Map<String, PrivilegeModel>) LocalStorage.get(KEY_PRIVILEGE_CACHE);
        if (cache != null && !cache.isEmpty()) {
            privilegeCache.putAll(cache);
        }
    }

    /**
     * A null list is treated as empty, which clears the cache and reports every tracked id that
     * was cached before as changed.
     */
    public void updatePrivileges(List<PrivilegeModel> privileges) {
        Logger2.log("网络获取到的权益列表：%1s", privileges);
        if (privileges == null) {
            privileges = new ArrayList<>();
        }

        // Must run before the cache is cleared, because it compares the new ids with the old cache
        // contents.
        List<String> changedIds = findChangedPrivilegeIds(privileges);

        privilegeCache.clear();

        int minLeftTime = -1;
        PrivilegeModel privilegeWithMinLeftTime = null;
        // Null entries are skipped; the inspires-book record gets its parsed extra attached before
        // it is cached.
        for (PrivilegeModel privilege : privileges) {
            if (privilege == null) {continue;}
            //如果是激励数据权益，解析Extra字段，获取读完的列表
            if (ID_IBT_PRIVILEGE.equals(privilege.getId())) {
                privilege.setInspiresBookPrivilege(parseInspiresBookPrivilege(privilege.getExtra()));
            }
            privilegeCache.put(privilege.getId(), privilege);

            //找剩余时间最少的权益
            try {
                // The first entry sets the minimum; an exception from getLeftTime skips only that
                // entry. For left times 300, 45 and 7200, the minimum is 45 and that privilege is
                // kept.
                int leftTime = privilege.getLeftTime();
                if (minLeftTime == -1 || leftTime < minLeftTime) {
                    minLeftTime = leftTime;
                    privilegeWithMinLeftTime = privilege;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //如果当前有权益，则设置权益到期后的更新操作
        if (minLeftTime > 0) {
            // A minimum of 45 becomes 60, so the message is sent after 60,000 ms.
            if (minLeftTime < 60) { //如果权益到期间隔小于60s,则按60s处理
                minLeftTime = 60;
            }

            // Removing the earlier message leaves only one expiry refresh queued at a time.
            if (handler.hasMessages(100)) {
                handler.removeMessages(100);
            }

            Message message = handler.obtainMessage(100);
            if (privilegeWithMinLeftTime != null) {
                message.obj = privilegeWithMinLeftTime;
                Logger2.log("最新的权益中，%1s权益(%2s)时间最短: %3s s", privilegeWithMinLeftTime.getName(), privilegeWithMinLeftTime.getId(), minLeftTime);
            }

            handler.sendMessageDelayed(message, minLeftTime * 1000L);
        }

        //更新到本地
        LocalStorage.put(KEY_PRIVILEGE_CACHE, privilegeCache, -1);
        //通知变化
        notifyChangedPrivileges(changedIds);
        Logger2.log("网络获取后缓存的权益列表：%1s", privilegeCache);
    }


    /**
     * Returns null for an empty extra or JSON that fails to parse, and isReadEndBook then returns
     * false for every book.
     */
    private PrivilegeModel.InspiresBookPrivilege parseInspiresBookPrivilege(String extra) {
        if (StringUtils.isEmpty(extra)) {return null;}
        try {
            Gson gson = new Gson();
            return gson.fromJson(extra, PrivilegeModel.InspiresBookPrivilege.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public PrivilegeModel getPrivilegeById(String id) {
        return privilegeCache.get(id);
    }

    @Nullable
    public PrivilegeModel getNoAdPrivilege() {
        return getPrivilegeById(ID_NOAD_PRIVILEGE);
    }

    @Nullable
    public PrivilegeModel getTtsPrivilege() {
        return getPrivilegeById(ID_TTS_PRIVILEGE);
    }

    @Nullable
    public PrivilegeModel getInspiresBookPrivilege() {
        return getPrivilegeById(ID_IBT_PRIVILEGE);
    }

    /**
     * 判断指定的书是否阅读结束
     */
    public boolean isReadEndBook(String bookId) {
        // False for an empty id, a missing privilege, an unparsed extra, or an empty or null list
        // of finished books.
        if (StringUtils.isEmpty(bookId)) {return false;}
        PrivilegeModel privilege = getInspiresBookPrivilege();
        return privilege != null &&
                privilege.getInspiresBookPrivilege() != null &&
                !CollectionUtils.isEmpty(privilege.getInspiresBookPrivilege().readEndBookIds) &&
                privilege.getInspiresBookPrivilege().readEndBookIds.contains(bookId);
    }

    /**
     * 给用户添加指定时长的权益
     * @param privilegeId 权益id
     * @param duration 时长
     */
    public void addPrivilege(long privilegeId, int duration) {
        // A non-positive duration sends no request; on success only a user-info refresh follows,
        // and errors are only logged.
        if (duration <= 0) {return;}

        ApiClient.getInstance().addUserPrivilege(new AddUserPrivilegeReq(privilegeId, duration))
                .subscribe(new Consumer<ApiResponse<PrivilegeModel>>() {
                    @Override
                    public void accept(ApiResponse<PrivilegeModel> data) throws Exception {
                        if (data == null || !data.isSuccess()) {
                            Logger2.log("增加用户权益出错，返回数据为空");
                        } else {
                            Logger2.log("增加用户权益成功");
                            UserManager.getInstance().refreshUserInfo();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable data) throws Exception {
                        Logger2.log("增加用户权益失败，失败信息： %1s", data.getMessage());
                    }
                });
    }

    /**
     * Builds a record on the device; expireTime is now in seconds plus leftTimeSec, e.g. 1000 +
     * 600 = 1600. It sends no broadcasts, schedules no expiry, and the next updatePrivileges
     * replaces the whole cache.
     */
    public void saveLocalPrivilege(String id, int leftTimeSec, String name, int isForever) {
        PrivilegeModel privilegeModel = new PrivilegeModel();
        privilegeModel.setId(id);
        privilegeModel.setName(name);
        privilegeModel.setLeftTime(leftTimeSec);
        privilegeModel.setExpireTime(System.currentTimeMillis() / 1000 + leftTimeSec);
        privilegeModel.setIsForever(isForever);
        privilegeCache.put(id, privilegeModel);
        //更新到本地
        LocalStorage.put(KEY_PRIVILEGE_CACHE, privilegeCache, -1);
    }

    //计算新的权益列表是否有变化
    private List<String> findChangedPrivilegeIds(List<PrivilegeModel> newPrivileges) {
        // Only presence counts: if TTS is cached but missing from the new list, or no-ad is new,
        // that id is returned; an id present in both is not returned, even when its fields differ.
        Logger2.log("检查权益有无是否有变化");

        List<String> changedIds = new ArrayList<>();
        boolean changed = false;
        List<String> newIds = new ArrayList<>();

        if (newPrivileges != null) {
            for (PrivilegeModel newPrivilege : newPrivileges) {
                if (newPrivilege == null) {continue;}
                newIds.add(newPrivilege.getId());
            }
        }

        for (String id : privilegeIds) {
            if (newIds.contains(id) != privilegeCache.containsKey(id)) {
                changed = true;
                changedIds.add(String.copyValueOf(id.toCharArray()));
            }
        }

        if (!changed) {
            Logger2.log("无权益发生有无变化");
        }

        return changedIds;
    }

    /**
     * Maps each changed id to its broadcast; the inspires-book case also restarts the countdown
     * from the record just cached.
     */
    private void notifyChangedPrivileges(List<String> changedIds) {
        Logger2.log("reader ids count: %1s", changedIds.size());
        if (changedIds == null || changedIds.isEmpty()) {return;}

        for (String id : changedIds) {
            //发送广播
            switch (id) {
                case ID_NOAD_PRIVILEGE:
                    Logger2.log("免广告权益有变化");
                    AppUtils.sendLocalBroadcast(new Intent("action_no_ad_changed"));
                    break;

                case ID_TTS_PRIVILEGE:
                    Logger2.log("TTS权益有变化");
                    SpeechDataManager.sendPrivilegeUpdate();
                    AppUtils.sendLocalBroadcast(new Intent("action_tts_changed"));
                    break;

                case ID_IBT_PRIVILEGE:
                    Logger2.log("激励数据权益权益有变化");
                    //触发激励数据的倒计时开启
                    PrivilegeModel inspiresBookPrivilege = getInspiresBookPrivilege();
                    if (inspiresBookPrivilege != null) {
                        tryStartLeftTimeCounter(inspiresBookPrivilege.getExpireTime() * 1000L - System.currentTimeMillis());
                    }

                    AppUtils.sendLocalBroadcast(new Intent("action_iblt_changed"));
                    break;
            }
        }
    }




    private void tryStartLeftTimeCounter(long leftTime) {
        Logger2.log("inspires book tryStartLeftTimeCounter leftTime: %1s", leftTime);

        // A non-positive value starts nothing and leaves any running countdown as it is.
        if (leftTime > 0) {
            startTimer(leftTime);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cancels first so only one Timer ticks. The first tick runs at once and the rest follow each
     * 1000 ms, with a broadcast before each decrement: from 2500 it sends 2500, 1500, 500 and
     * -500, then finish on that fourth tick.
     */
    private void startTimer(long startTime) {
        cancelTimer();

        leftTime = startTime;
        Logger2.log("inspires book startTimer currentLeftTime: %1s", leftTime);
        final Timer current = new Timer();
        timer = current;
        current.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent("action_iblt_change");
                intent.putExtra("left_time", leftTime);
                AppUtils.sendLocalBroadcast(intent);
                if (leftTime < 0) {
                    // Cancels the Timer this task belongs to, not whatever the field holds, so a
                    // replaced Timer stops only itself.
                    current.cancel();

                    AppUtils.sendLocalBroadcast(new Intent("action_iblt_finish"));
                    Logger2.log("inspires book Timer finish");
                }
                leftTime -= 1000;
            }
        }, 0, 1000);
    }

    private void restoreCountdown() {
        PrivilegeModel inspiresBookPrivilege = getInspiresBookPrivilege();
        // Unlike the login path, this checks available() before starting.
        if (inspiresBookPrivilege != null && inspiresBookPrivilege.available()) {
            tryStartLeftTimeCounter(inspiresBookPrivilege.getExpireTime() * 1000L - System.currentTimeMillis());
        }
    }


    public boolean getUpdateSucceeded() {
        return updateSucceeded;
    }

    public void setUpdateSucceeded(boolean succeeded) {
        // A failure is recorded only while an expiry-triggered refresh is pending; a success
        // always clears the failure state.
        if (!succeeded && !updatePending) { return;}

        updatePending = false;
        updateSucceeded = succeeded;
        // Records elapsedRealtime so reportUpdateFailure can measure how long the failure has
        // lasted; success resets it to -1.
        updateFailedSince = succeeded ? -1 : SystemClock.elapsedRealtime();
    }


    public void reportUpdateFailure() {
        // Milliseconds since the recorded failure, e.g. a failure at 50,000 and now 80,000 gives
        // 30,000; with no failure recorded it is the whole elapsed time since boot.
        long duration = 0;
        if (updateFailedSince != -1) {
            duration = SystemClock.elapsedRealtime() - updateFailedSince;
        } else {
            duration = SystemClock.elapsedRealtime();
        }

        Logger2.log("上报权益未及时更新时间: %1s", duration);

        // Reports only after an expiry message has set currentPrivilege; the event JSON holds one
        // entry, the privilege id mapped to the duration.
        if (currentPrivilege != null) {
            PrivilegeFlagModel model = new PrivilegeFlagModel(currentPrivilege.getId(), currentPrivilege.getName(), duration);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt(model.id, model.time);
            } catch (Exception e) {
                e.getMessage();
                ExceptionReporter.report(e);
            }

            MonitorManager.reportEvent("user_profit_request_last_failed", null, jsonObject, null);
        }
    }
}
