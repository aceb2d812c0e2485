/*
 * Turns user actions into Polaris coin rewards. A singleton keeps, per user in LocalStorage,
 * today's reading time, today's shelf additions and the ids of claimed tasks. Each add call loads
 * the cache, updates it and saves it. It then walks the server's task list and asks for a reward
 * for each task past its threshold that is neither claimed nor already in flight. Success
 * callbacks reload the cache before recording the task, so newer counts are kept. Permission tasks
 * ask for missing permissions, first through the system prompt and later through app settings. On
 * return from settings, grantGrantedPermissionTasks claims every task whose permissions are all
 * granted.
 */
package com.bytedance.read.polaris;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bytedance.polaris.utils.RewardToast;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.read.R;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.ad.exciting.video.inspire.InspireExtraModel;
import com.bytedance.read.app.ActivityStack;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.util.CollectionUtils;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.polaris.progress.ReadingProgressOverlay;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.util.JsonUtils;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.widget.ConfirmDialogBuilder;
import com.google.gson.annotations.SerializedName;
import com.ss.android.downloadlib.c.f;
import com.ss.android.messagebus.BusProvider;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PolarisTask {
    /**
     * Set only when the settings dialog is confirmed, and cleared by the first
     * grantGrantedPermissionTasks call after that, so one settings visit triggers one check.
     */
    private boolean needPermissionCheck = false;

    /**
     * Starts true; only PolarisInitializer sets it false.
     */
    private boolean readingEnabled = true;
    /** Reading tasks whose reward request has not been answered yet; page turns meanwhile skip them. */
    private final java.util.Set<Integer> requestingReadingTasks = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());
    /** Shelf tasks whose reward request has not been answered yet; later additions meanwhile skip them. */
    private final java.util.Set<Integer> requestingShelfTasks = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());
    public void setReadingEnabled(boolean readingEnabled) {
        this.readingEnabled = readingEnabled;
    }
    private boolean isReadingEnabled() {
        return readingEnabled;
    }

    /**
     * The field is volatile, so the double-checked locking in getInstance never hands out a
     * half-built instance.
     */
    private static volatile PolarisTask instance;
    public static PolarisTask getInstance() {
        if (instance == null) {
            synchronized (PolarisTask.class) {
                if (instance == null) {
                    instance = new PolarisTask();
                }
            }
        }
        return instance;
    }
    private PolarisTask() {
    }

    /**
     * Reading time is in milliseconds. The date is stored under the JSON key "data", so a
     * different key would not match stored caches and would reset today's total.
     */
    class ReadingCache implements Serializable {
        @SerializedName("data")
        String date;
        @SerializedName("readingTime")
        long readingTime;
        @SerializedName("finishedTasks")
        ArrayList<Integer> finishedTasks;
    }
    class ShelfCache implements Serializable {
        @SerializedName("date")
        String date;
        @SerializedName("shelfCount")
        int shelfCount;
        @SerializedName("finishedTasks")
        ArrayList<Integer> finishedTasks;
    }
    /**
     * Has no date and is saved with expiry -1, so claimed permission tasks are not reset each day
     * as reading and shelf tasks are.
     */
    class PermissionCache implements Serializable {
        @SerializedName("finishedTasks")
        ArrayList<Integer> finishedTasks;
    }

    //把用户"0"下缓存的阅读时长累加到当前用户，并清空该缓存
    public void flushReadingTime() {
        // loadReadingCache never returns null, so the user "0" entry is always overwritten. Time
        // saved on an earlier day loads as 0, and addReadingTime ignores it.
        ReadingCache readingCache = loadReadingCache("0");
        if (readingCache != null) {
            addReadingTime(readingCache.readingTime);
            saveReadingCache("0", null);
        }
    }

    /**
     * The day changes at midnight in the device's default time zone. A new formatter is built on
     * each call because SimpleDateFormat is not thread-safe.
     */
    private static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    //---------------------------------read-------------------------------------------
    private ReadingCache loadReadingCache(String userId) {
        ReadingCache cache = null;
        // Any read or parse error is logged and treated as no cache.
        try {
            String json = LocalStorage.get(userId, "__polaris__", "__reading__");
            if (!TextUtils.isEmpty(json)) {
                cache = JsonUtils.fromJson(json, ReadingCache.class);
            }
        } catch (Throwable t) {
            Logger2.info("从缓存获取reading cache出错");
        }

        String date = getTodayDate();
        // A cache from another day is replaced by an empty one, so reading time and finished tasks
        // reset each day.
        if (cache == null || !date.equals(cache.date)) {
            cache = new ReadingCache();
            cache.date = date;
            cache.readingTime = 0;
            cache.finishedTasks = new ArrayList<>();
        }
        return cache;
    }

    private void saveReadingCache(String userId, ReadingCache cache) {
        LocalStorage.put(userId, "__polaris__", "__reading__", JsonUtils.toJson(cache), 24 * 60 * 60); // 1天
    }

    /**
     * Returns 0 when nothing is stored for today.
     */
    public Long getReadingTime() {
        return loadReadingCache(UserManager.getInstance().getUserId()).readingTime;
    }

    /**
     * readingTime is a count of milliseconds; zero or negative amounts are ignored. Example:
     * 1,500,000 stored plus 300,000 gives 1,800,000, which meets a 30-minute task.
     */
    public void addReadingTime(final long readingTime) {
        if (!isReadingEnabled()) {
            return;
        }
        if (readingTime <= 0) {
            return;
        }
        ReadingCache cache = loadReadingCache(UserManager.getInstance().getUserId());
        cache.readingTime += readingTime;
        saveReadingCache(UserManager.getInstance().getUserId(), cache);

        Logger2.info("%s 已阅读时长：%d", cache.date, cache.readingTime);

        // The reward callbacks add the task id to the stored cache and save it again.
        grantReadingRewards(cache);
        ReadingProgressOverlay.getInstance().updateProgress(cache.readingTime);
    }

    private void grantReadingRewards(final ReadingCache cache) {
        if (cache == null || cache.finishedTasks == null) {
            return;
        }
        // Time still builds up while logged out; rewards are only requested at the first addition
        // after login.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        PolarisSetting polarisSetting = com.bytedance.news.common.settings.SettingsManager.obtain(IPolarisSetting.class).getPolarisSetting();
        if (polarisSetting != null && polarisSetting.readingTasks != null) {
            for (final PolarisSetting.ReadingTask task : polarisSetting.readingTasks) {
                // The in-flight set is tested last, because add() also inserts the id. Ahead of
                // the other checks it would mark unfinished tasks as in flight, and they would
                // never be requested. Example: minutes 10 needs 600,000 ms; 599,999 is skipped.
                if (cache.finishedTasks.contains(task.taskId) || task.minutes * 60 * 1000 > cache.readingTime
                        || !requestingReadingTasks.add(task.taskId)) {
                    continue;
                }
                // The task is recorded only in the success callback. A failure leaves it open, so
                // the next addition after the answer requests it again.
                Polaris.requestTaskReward(task.taskId, System.currentTimeMillis(),
                        false, new com.bytedance.polaris.depend.AwardCallback() {
                            @Override
                            public void onSuccess(com.bytedance.polaris.model.RewardInfo reward) {
                                // Removing the id first lets a later addition claim the task again
                                // if anything below fails.
                                requestingReadingTasks.remove(task.taskId);
                                // Read again, so time added while the request ran is kept.
                                ReadingCache latest = loadReadingCache(UserManager.getInstance().getUserId());
                                latest.finishedTasks.add(task.taskId);
                                PolarisTask.this.saveReadingCache(UserManager.getInstance().getUserId(), latest);

                                RewardToast.show(getSafeContext(), String.format("获取%d金币", reward.scoreAmount));
                            }

                            @Override
                            public void onFail(int i, String s) {
                                requestingReadingTasks.remove(task.taskId);
                                Logger2.error("read award error: %d, %s", i, s);
                            }
                        });
            }
        }
    }

    //---------------------------------shelf-------------------------------------------
    private ShelfCache loadShelfCache(String userId) {
        // Unlike loadReadingCache, no date check is made here; addShelfBooks handles the new day.
        ShelfCache cache = null;
        try {
            String json = LocalStorage.get(userId, "__polaris__", "__shelf__");
            if (!TextUtils.isEmpty(json)) {
                cache = JsonUtils.fromJson(json, ShelfCache.class);
            }
        } catch (Throwable t) {
            Logger2.info("从缓存获取reading cache出错: %s", t.toString());
        }

        if (cache == null) {
            cache = new ShelfCache();
            cache.finishedTasks = new ArrayList<>();
        }
        return cache;
    }

    private void saveShelfCache(ShelfCache cache) {
        // Saved under the user id that loadShelfCache reads.
        LocalStorage.put(UserManager.getInstance().getUserId(), "__polaris__", "__shelf__", JsonUtils.toJson(cache), 24 * 60 * 60); // 1天
    }

    public void addShelfBooks(int count) {
        if (!isReadingEnabled()) {
            return;
        }
        if (count <= 0) {
            return;
        }
        ShelfCache cache = loadShelfCache(UserManager.getInstance().getUserId());
        String today = PolarisTask.getTodayDate();
        // A new day drops yesterday's count and finished tasks. Example: 5 books yesterday, 2
        // added today gives shelfCount 2, not 7.
        if (cache == null || !today.equals(cache.date)) {
            cache = new ShelfCache();
            cache.date = today;
            cache.shelfCount = count;
            cache.finishedTasks = new ArrayList<>();
        } else {
            cache.shelfCount += count;
        }
        saveShelfCache(cache);

        Logger2.info("%s 添加书架：%d本", cache.date, cache.shelfCount);

        grantShelfRewards(cache);
    }

    private void grantShelfRewards(final ShelfCache cache) {
        if (cache == null || cache.finishedTasks == null) {
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        PolarisSetting polarisSetting = com.bytedance.news.common.settings.SettingsManager.obtain(IPolarisSetting.class).getPolarisSetting();
        if (polarisSetting != null && polarisSetting.shelfTasks != null) {
            for (final PolarisSetting.ShelfTask task : polarisSetting.shelfTasks) {
                // A task with count 3 is claimed once shelfCount reaches 3. The in-flight set
                // comes last for the same reason as in grantReadingRewards.
                if (cache.finishedTasks.contains(task.taskId) || task.count > cache.shelfCount
                        || !requestingShelfTasks.add(task.taskId)) {
                    continue;
                }
                Polaris.completeTask(task.taskId,
                        new com.bytedance.polaris.depend.PolarisCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // Same order as the reading callback: clear the in-flight mark,
                                // reload the latest cache, record the task, save.
                                requestingShelfTasks.remove(task.taskId);
                                ShelfCache latest = loadShelfCache(UserManager.getInstance().getUserId());
                                latest.finishedTasks.add(task.taskId);
                                PolarisTask.this.saveShelfCache(latest);

                                RewardToast.show(getSafeContext(), String.format("获取%d金币", result.optInt("score_amount")));
                            }

                            @Override
                            public void onFailed(int i, String s) {
                                requestingShelfTasks.remove(task.taskId);
                                Logger2.error("shelf award error: %d, %s", i, s);
                            }
                        });
            }
        }
    }

    //---------------------------------video -------------------------------------------
    public void watchVideoForReward(final int taskId) {
        // If building the report info throws, the ad is still shown, with a null model.
        InspireExtraModel model = null;
        try{
            model = new InspireExtraModel(ReportHelper.getReportInfo(ActivityStack.getInstance().getTopStartedActivity()), null,null);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The same top activity hosts the ad and supplies the report info. "coin" matches the slot
        // PolarisTaskFragment preloads.
        InspireAdManager.getInstance().showInspireAd(ActivityStack.getInstance().getTopStartedActivity(),
                model,"redpackage", "coin",new InspireAdManager.RewardCallback() {
                    @Override
                    public void onReward(boolean success) {
                        // A video closed before it counts earns nothing.
                        if (!success) {
                            return;
                        }
                        // No local record is kept for video tasks, so every valid reward callback
                        // requests the task again.
                        Polaris.completeTask(taskId,
                                new com.bytedance.polaris.depend.PolarisCallback<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        Logger2.debug("观看激励视频获取%1s金币: ", result.optInt("score_amount"));
                                        RewardToast.show(getSafeContext(), String.format("获取%d金币", result.optInt("score_amount")));
                                    }

                                    @Override
                                    public void onFailed(int i, String s) {
                                        Logger2.error("shelf award error: %d, %s", i, s);
                                    }
                                });
                    }
                });
    }

    //---------------------------------permission-------------------------------------------
    public Boolean isPermissionTaskFinished(final int taskId) {
        // Checks only the local record, never the server.
        return hasFinishedTask(loadPermissionCache(UserManager.getInstance().getUserId()), taskId);
    }
    private boolean hasFinishedTask(final PermissionCache cache, final int taskId) {
        return cache != null &&
                cache.finishedTasks != null &&
                cache.finishedTasks.contains(taskId);
    }

    /**
     * Any read or parse error yields an empty cache.
     */
    private PermissionCache loadPermissionCache(String userId) {
        PermissionCache cache = null;
        try {
            String json = LocalStorage.get(userId, "__polaris__", "__permission__");
            if (!TextUtils.isEmpty(json)) {
                cache = JsonUtils.fromJson(json, PermissionCache.class);
            }
        } catch (Throwable t) {
            Logger2.info("从缓存获取permission cache出错");
        }

        if (cache == null) {
            cache = new PermissionCache();
            cache.finishedTasks = new ArrayList<>();
        }
        return cache;
    }

    private void savePermissionCache(String userId, PermissionCache cache) {
        LocalStorage.put(userId, "__polaris__", "__permission__", JsonUtils.toJson(cache), -1);
    }

    //从系统设置页面点返回,不会OnRequestPermissionsResult
    public void grantGrantedPermissionTasks(Context context) {
        if (!needPermissionCheck) {
            return;
        }
        // Cleared before the setting is read, so even with no permission tasks the check is used
        // up.
        needPermissionCheck = false;

        PolarisSetting polarisSetting = com.bytedance.news.common.settings.SettingsManager.obtain(IPolarisSetting.class).getPolarisSetting();
        if (polarisSetting == null || CollectionUtils.isEmpty(polarisSetting.permissionTasks)) {
            return;
        }
        // A task is claimed again whenever all its permissions are granted, even if it is already
        // recorded. grantPermissionTask only avoids storing the id twice.
        for (PolarisSetting.PermissionTask task : polarisSetting.permissionTasks) {
            if (!CollectionUtils.isEmpty(task.permissions)) {
                if (CollectionUtils.isEmpty(getDeniedPermissions(context, task.permissions))) {
                    grantPermissionTask(task.taskId);
                }
            }
        }
    }

    public void runPermissionTask(Context context, int taskId) {
        PolarisSetting polarisSetting = com.bytedance.news.common.settings.SettingsManager.obtain(IPolarisSetting.class).getPolarisSetting();
        if (polarisSetting != null && polarisSetting.permissionTasks != null) {

            // Every configured task with this id is handled, so duplicates each run.
            for (final PolarisSetting.PermissionTask task : polarisSetting.permissionTasks) {
                if (task.taskId != taskId) {
                    continue;
                }
                handlePermissionTask(context, task);
            }
        }
    }
    /**
     * Claims the task if every permission is already granted. Otherwise asks for the missing ones.
     * Nothing happens when Polaris.getCurrentActivity() returns null.
     */
    private void handlePermissionTask(Context context, final PolarisSetting.PermissionTask task) {
        if (task == null || CollectionUtils.isEmpty(task.permissions)) {
            return;
        }
        List<String> deniedPermissions = getDeniedPermissions(context, task.permissions);
        if (CollectionUtils.isEmpty(deniedPermissions)) {
            grantPermissionTask(task.taskId);
        } else {
            Activity activity = Polaris.getCurrentActivity();
            if (activity != null) {
                requestPermissions(activity, deniedPermissions, task.text);
            }
        }
    }

    private void grantPermissionTask(final int taskId) {
        // Logged-out users get nothing, and nothing is recorded.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        Polaris.completeTask(taskId,
                new com.bytedance.polaris.depend.PolarisCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Unlike the reading and shelf rewards, the toast always uses the
                        // application context.
                        RewardToast.show(AppUtils.getApplication(), String.format("获取%d金币", result.optInt("score_amount")));

                        PermissionCache cache = loadPermissionCache(UserManager.getInstance().getUserId());
                        if (!cache.finishedTasks.contains(taskId)) {
                            cache.finishedTasks.add(taskId);
                            savePermissionCache(UserManager.getInstance().getUserId(), cache);
                        }

                        // PolarisTaskFragment gets this event and marks its web tab shown again.
                        BusProvider.post(new TaskEvent(TaskEvent.TYPE_PERMISSION));
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        Logger2.error("permission award error: %d, %s", i, s);
                    }
                });
    }


    /*
    获取某任务中尚未被授予的权限；传入的权限列表为空时返回null，全部已授予时返回空列表
    可用来找出是否全部授予某任务相关权限了
     */
    private static List<String> getDeniedPermissions(Context context, List<String> permissions) {
        if (CollectionUtils.isEmpty(permissions)) {
            return null;
        }
        List<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            // A permission counts as denied unless checkSelfPermission returns PERMISSION_GRANTED.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions;
    }

    private void requestPermissions(Activity activity, List<String> permissions, String text) {
        if (CollectionUtils.isEmpty(permissions)) {
            return;
        }
        // The ReaderSettings flag makes the system prompt run only once. Every later call shows
        // the settings dialog.
        if (!ReaderSettings.getInstance().isRequest()) {
            // Below API 23 nothing is requested, but the flag is still set, so the next call goes
            // straight to the dialog.
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(permissions.toArray(new String[0]), 1);
            }
            ReaderSettings.getInstance().setRequest(true);
        } else {
            showPermissionDialog(activity, text);
        }
    }

    private void showPermissionDialog(final Context context, final String text) {
        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(context);
        dialogBuilder.setTitleRes(R.string.permission_setting)
                .setMessage(text)
                .setCancelTextRes(R.string.request_permission_cancel)
                .setConfirmTextRes(R.string.request_permission_setting)
                .setDismissOnClick(true)
                .setCanceledOnTouchOutside(false)
                .setDialogListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // NEW_TASK lets the settings page start from a Context that is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", f.a(), null));
                        context.startActivity(intent);
                        // Lets the next grantGrantedPermissionTasks call, on resume, claim tasks
                        // granted in settings. Cancel leaves it unset, so nothing is checked.
                        needPermissionCheck = true;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialogBuilder.create().show();
    }

    @NonNull
    private Context getSafeContext() {
        ContextWrapper context = Polaris.getCurrentActivity();
        return context == null ? AppUtils.getApplication() : context;
    }
}
