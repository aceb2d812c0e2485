/*
 * Keeps the coin-task rewards of a reading app in one process-wide singleton, with a local cache
 * so most award checks need no network call. A server task page is parsed into lists keyed by task
 * type (1 reading, 2 shelf, 3 permission, 4 book finish) and stored in memory and in LocalStorage.
 * Each award method fetches that list through obtainTaskList, compares the tasks with per-user
 * progress caches, and asks Polaris to grant every task that qualifies and has not been granted
 * before. A successful grant is written back into the matching cache and shown as a reward toast.
 * The permission tasks also rely on shared state: returnedFromSettings is set when the settings
 * dialog opens the system settings, and awardGrantedPermissionTasks acts only while that flag is
 * set.
 */
package com.bytedance.read.polaris;

import android.annotation.SuppressLint;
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

import com.bytedance.polaris.depend.PolarisCallback;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.AwardCallback;
import com.bytedance.polaris.model.RewardInfo;
import com.bytedance.polaris.utils.RewardToast;
import com.bytedance.read.R;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.ad.exciting.video.inspire.InspireExtraModel;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.app.AppManager;
import com.bytedance.read.base.ActionReceiver;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.base.utils.Logger;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.polaris.model.SingleTaskModel;
import com.bytedance.read.polaris.utils.EventUtils;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.util.JsonUtils;
import com.bytedance.read.report.ReportUtils;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.widget.ConfirmDialogBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ss.android.downloadlib.utils.PackageUtils;
import com.ss.android.messagebus.BusProvider;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理金币任务，通过本地缓存，避免了很多网络请求
 */
public class PolarisTaskMgr {

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance to another thread.
     */
    private static volatile PolarisTaskMgr instance;

    /**
     * The one TaskList this manager owns; obtainTaskList and refreshTaskList both pass this
     * object, so every load refills it in place and no new list is created.
     */
    @NonNull
    private final TaskList taskList = new TaskList();

    /**
     * Set only when the user confirms the settings dialog, and cleared on the first call to
     * awardGrantedPermissionTasks. It is a plain field, so it holds for the life of the process
     * only.
     */
    private boolean returnedFromSettings = false;
    private boolean rewardEnabled = true;  // 是否开启金币任务功能

    /**
     * Double-checked locking: the first null check avoids the lock once the instance exists, and
     * the second, made inside the lock, stops two threads that both saw null from building two
     * managers.
     */
    public static PolarisTaskMgr getInstance() {
        if (instance == null) {
            synchronized (PolarisTaskMgr.class) {
                if (instance == null) {
                    instance = new PolarisTaskMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Private so instances come only from getInstance. It creates a receiver for the user-info
     * response action, so each new user-info response reloads the task list for whichever user is
     * now current.
     */
    private PolarisTaskMgr() {
        new ActionReceiver("action_reading_user_info_response") {
            @Override
            public void onAction(@NonNull Context context,
                                 @NonNull Intent broadcastIntent,
                                 @NonNull String action) {
                switch (action) {
                    case "action_reading_user_info_response":
                        // 用户信息更新时重新获取任务列表
                        refreshTaskList();
                }
            }
        };
    }

    /**
     * When false, addReadingTime and addShelfCount return at once and record no progress. The
     * permission, book-finish and video paths do not check this flag.
     */
    public void setRewardEnabled(boolean rewardEnabled) {
        this.rewardEnabled = rewardEnabled;
    }

    private boolean isRewardEnabled() {
        return rewardEnabled;
    }

    /**
     * Forces a reload that skips the isFresh check in obtainTaskList. The result is not read here;
     * loadTaskList writes it into the shared taskList.
     */
    public void refreshTaskList() {
        loadTaskList(taskList).b();
    }

    /**
     * 获取任务列表，成功时写缓存，失败时尝试读缓存
     */
    private Single<TaskList> loadTaskList(TaskList taskList) {
        // Never emits an error. On success it stamps the time, rebuilds the lists and stores the
        // raw page for a day. On any failure it keeps the lists already in memory, or fills empty
        // lists from the stored page. If neither source has tasks, it returns the list unchanged
        // and empty.
        return fetchTaskPage()
                .map(new Function<JSONObject, TaskList>() {
                    @Override
                    public TaskList apply(JSONObject taskPage) throws Exception {
                        // lastUpdateTime records when this load succeeded, so isFresh accepts it
                        // for one hour as long as tasks exist.
                        taskList.lastUpdateTime = System.currentTimeMillis();
                        taskList.updateTasks(taskPage);
                        // 写缓存一天
                        LocalStorage.save("__polaris__", "__task_list__", taskPage.toString(), 86400);
                        return taskList;
                    }
                })
                .onErrorReturn(new Function<Throwable, TaskList>() {
                    @Override
                    public TaskList apply(Throwable throwable) throws Exception {
                        Logger.error("获取金币task list 出现异常，error = %s", throwable);
                        // 如果内存中没有任务，则用缓存；否则，保持原来的任务
                        if (taskList.tasksByType.isEmpty()) {
                            // Reached only when memory holds no tasks. If nothing is stored or the
                            // stored text does not parse, the list stays empty and lastUpdateTime
                            // keeps its earlier value.
                            JSONObject taskListCache = JsonUtils.parseObject((String) LocalStorage.get("__polaris__", "__task_list__"));
                            if (taskListCache != null) {
                                // lastUpdateTime赋值为-1，表示缓存数据不算新鲜，之后仍会重新获取
                                taskList.lastUpdateTime = -1;
                                taskList.updateTasks(taskListCache);
                            }
                        }
                        return taskList;
                    }
                });
    }

    /**
     * 获取缓存中的任务列表，但是如果已过期，会重新获取。
     */
    private Single<TaskList> obtainTaskList() {
        // Captures the field once so the deferred callable and the error fallback both work on the
        // same object.
        final TaskList taskList = this.taskList;
        return Single.defer(new Callable<SingleSource<? extends TaskList>>() {
            @Override
            public SingleSource<? extends TaskList> call() throws Exception {
                // 如果任务列表太久没更新，或者都没成功过，则重新去服务器拉一下
                if (taskList.isFresh()) {
                    // Fresh means tasks exist and the last load was within an hour, so no request
                    // is made. For example, a load at 10:00 is reused at 10:40 but reloaded at
                    // 11:01.
                    return Single.just(taskList);
                } else {
                    // Because of Single.defer, the freshness check runs again each time the Single
                    // is used, not once when obtainTaskList is called.
                    return loadTaskList(taskList);
                }
            }
        }).onErrorReturn(new Function<Throwable, TaskList>() {
            @Override
            public TaskList apply(Throwable throwable) throws Exception {
                // loadTaskList()执行时会自动降级，这里还是原来的TaskList
                return taskList;
            }
        }).b(Schedulers.b()).a(AndroidSchedulers.mainThread());
    }

    /**
     * 从服务器获取当前任务列表
     */
    private Single<JSONObject> fetchTaskPage() {
        // Turns the callback-based Polaris page request into a Single: onSuccess carries the JSON
        // page, and onFailed becomes an ErrorCodeException that keeps the server code and message
        // for the fallback in loadTaskList.
        return Single.create(new SingleOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final SingleEmitter<JSONObject> emitter) {
                Polaris.requestPage("client_task_page", new PolarisCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        Logger.info("成功获取金币任务列表：%s", result);
                        emitter.onSuccess(result);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Logger.info("无法获取金币任务列表：code = %s，msg = %s", code, message);
                        emitter.onError(new ErrorCodeException(code, message));
                    }
                });
            }
        }).a(Schedulers.b());
    }

    //region Reading Tasks
    /**
     * 将key为"0"的阅读时间缓存并入当前用户，然后清除
     */
    public void flushOfflineReading() {
        // Reading time stored under key "0" is added to the current user through addReadingTime,
        // and then the "0" entry is overwritten. If the stored entry is from an earlier day,
        // readReadingCache returns zero time, and addReadingTime returns early for zero.
        ReadingCache readingCache = readReadingCache("0");
        if (readingCache != null) {
            addReadingTime(readingCache.readingTime);
            writeReadingCache("0", null);
        }
    }

    /**
     * Uses the device's default time zone, so the reading and shelf caches roll over at local
     * midnight, whatever the server's day is.
     */
    private static String todayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date());
    }

    /**
     * 取得当天的阅读task缓存
     */
    private ReadingCache readReadingCache(String key) {
        ReadingCache readingCache = null;
        try {
            // Progress is stored per user key under the "__polaris__"/"__reading__" pair.
            // Unparseable data is logged and treated as missing.
            String cacheString = (String) LocalStorage.getUserData(key, "__polaris__", "__reading__");
            if (!TextUtils.isEmpty(cacheString)) {
                readingCache = JsonUtils.fromJson(cacheString, ReadingCache.class);
            }
        } catch (Throwable t) {
            Logger.debug("从缓存获取reading cache出错");
        }

        // 必须当天，否则置零
        String date = todayDate();
        // A missing or stale entry is replaced by a fresh one dated today. For example, a cache
        // dated yesterday with 5400000 ms and tasks [7] becomes today's entry with 0 ms and no
        // finished tasks. Tasks therefore repeat each day.
        if (readingCache == null || !date.equals(readingCache.date)) {
            readingCache = new ReadingCache();
            readingCache.date = date;
            readingCache.readingTime = 0;
            readingCache.finishedTasks = new ArrayList<>();
        }
        return readingCache;
    }

    private void writeReadingCache(String key, ReadingCache cache) {
        // Stored for 86400 seconds. Since readReadingCache also discards entries from another day,
        // the date check is what resets progress.
        LocalStorage.saveUserData(key, "__polaris__", "__reading__", JsonUtils.toJson(cache), 86400);
    }


    /**
     * Never null, because readReadingCache always returns an object; on a new day or with no cache
     * it gives 0.
     */
    public Long getReadingTime() {
        ReadingCache readingCache = readReadingCache(UserManager.getInstance().getUserId());
        return readingCache.readingTime;
    }

    /**
     * 当前用户添加阅读时间
     */
    public void addReadingTime(long readingTime) {
        // Progress is not recorded at all while rewards are disabled, so reading time from that
        // period is never counted later.
        if (!isRewardEnabled()) {
            return;
        }
        // Zero or negative amounts are ignored, so a flush of an empty offline cache does not
        // trigger an award check.
        if (readingTime <= 0) {
            return;
        }
        // Read, add and write go through the same user id. The updated cache is saved before
        // awarding, so the time is kept even if every award request fails.
        ReadingCache readingCache = readReadingCache(UserManager.getInstance().getUserId());
        readingCache.readingTime += readingTime;
        writeReadingCache(UserManager.getInstance().getUserId(), readingCache);
        Logger.debug("%s 已阅读时长：%d", readingCache.date, readingCache.readingTime);

        // Awarding runs for every positive increment, but tasks already in finishedTasks are
        // skipped, so repeated calls do not grant a task twice.
        awardReadingTasks(readingCache);
        EventUtils.getInstance().onReadingTimeUpdated(readingCache.readingTime);
    }

    /**
     * Guests gather reading time but get no awards here. Their time is checked again on the next
     * addReadingTime after login, because the check compares the whole daily total.
     */
    private void awardReadingTasks(final ReadingCache readingCache) {
        if (readingCache == null || readingCache.finishedTasks == null) {
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        this.obtainTaskList().d(new Consumer<TaskList>() {
            @Override
            public void accept(TaskList taskList) throws Exception {
                for (SingleTaskModel data : taskList.getReadingTasks()) {
                    // 避免重复获取
                    if (readingCache.finishedTasks.contains(data.getTaskId())) {
                        continue;
                    }
                    // 阅读时间满足
                    if (data.getSeconds() * 1000L <= readingCache.readingTime) {
                        // Task seconds are scaled to milliseconds before the comparison with
                        // readingTime. For example, a 300-second task qualifies once readingTime
                        // reaches 300000. Every qualifying task that is not yet finished is
                        // requested in the same pass.
                        final int taskId = data.getTaskId();
                        Polaris.requestTaskReward(taskId, System.currentTimeMillis(), false, new AwardCallback() {

                            @Override
                            public void onSuccess(RewardInfo result) {
                                // The task is marked finished only after the server accepts it, so
                                // a failed request is tried again on the next reading update. The
                                // cache object captured for this pass is the one written back.
                                readingCache.finishedTasks.add(taskId);
                                writeReadingCache(UserManager.getInstance().getUserId(), readingCache);

                                showRewardToast(result.data);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                Logger.error("read award error: %d, %s", code, msg);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 从网络或缓存获取阅读任务列表
     */
    public Single<List<SingleTaskModel>> loadReadingTasks() {
        // Returns the type-1 list from the shared TaskList, reloaded first when it is not fresh.
        // It is an empty list, not null, when no reading tasks exist.
        return obtainTaskList().map(new Function<TaskList, List<SingleTaskModel>>() {
            @Override
            public List<SingleTaskModel> apply(TaskList taskList) throws Exception {
                return taskList.getReadingTasks();
            }
        });
    }

    /**
     * The date is stored under the JSON key "data", not "date". Caches already on disk depend on
     * that key, so renaming it would make them read as missing and reset the day's progress.
     */
    class ReadingCache implements Serializable {
        @SerializedName("data")
        String date;

        @SerializedName("readingTime")
        long readingTime;

        @SerializedName("finishedTasks")
        ArrayList<Integer> finishedTasks;
    }
    //endregion


    //region Shelf Tasks
    private ShelfCache readShelfCache(String key) {
        // Unlike readReadingCache, this does not check the date. addShelfCount compares the date
        // itself and starts a new day's entry.
        ShelfCache shelfCache = null;
        try {
            String cacheString = (String) LocalStorage.getUserData(key, "__polaris__", "__shelf__");
            if (!TextUtils.isEmpty(cacheString)) {
                shelfCache = JsonUtils.fromJson(cacheString, ShelfCache.class);
            }
        } catch (Throwable t) {
            Logger.debug("从缓存获取reading cache出错: %s", t.toString());
        }
        if (shelfCache == null) {
            shelfCache = new ShelfCache();
            shelfCache.finishedTasks = new ArrayList<>();
        }
        return shelfCache;
    }

    @SuppressLint("UseSparseArrays")
    @NonNull
    private BookFinishCache readBookFinishCache(String key) {
        // Never returns null. On missing or bad data it gives an empty map, because
        // BookFinishCache builds its map when created.
        BookFinishCache bookFinishCache = null;
        try {
            String cacheString = (String) LocalStorage.getUserData(key, "__polaris__", "__book_finish__");
            if (!TextUtils.isEmpty(cacheString)) {
                bookFinishCache = JsonUtils.fromJson(cacheString, BookFinishCache.class);
            }
        } catch (Throwable t) {
            Logger.debug("从缓存获取 read finish cache出错: %s", t);
        }
        if (bookFinishCache == null) {
            bookFinishCache = new BookFinishCache();
        }
        return bookFinishCache;
    }

    private void writeBookFinishCache(String key, BookFinishCache cache) {
        // Uses -1 rather than the 86400 given to the daily caches, since finished books are
        // tracked per book and not per day.
        LocalStorage.saveUserData(key, "__polaris__", "__book_finish__", JsonUtils.toJson(cache), -1);
    }

    private void writeShelfCache(ShelfCache cache) {
        // Always writes under the current user id, unlike the reading cache writer, which takes
        // the key as a parameter.
        LocalStorage.saveUserData(UserManager.getInstance().getUserId(), "__polaris__", "__shelf__", JsonUtils.toJson(cache), 86400);
    }


    /**
     * 添加书架事件
     */
    public void addShelfCount(int addCount) {
        if (!isRewardEnabled()) {
            return;
        }
        if (addCount <= 0) {
            return;
        }
        // The count is per day. For example, 3 books added earlier today plus 2 now give 5, but if
        // the cache is from yesterday the count restarts at 2 and finished tasks are cleared.
        ShelfCache cache = readShelfCache(UserManager.getInstance().getUserId());
        String today = todayDate();
        if (cache == null || !today.equals(cache.date)) {
            cache = new ShelfCache();
            cache.date = today;
            cache.shelfCount = addCount;
            cache.finishedTasks = new ArrayList<>();
        } else {
            cache.shelfCount += addCount;
        }

        writeShelfCache(cache);
        Logger.debug("%s 添加书架：%d本", cache.date, cache.shelfCount);

        awardShelfTasks(cache);
    }

    /**
     * Same pattern as reading tasks, but the threshold is getAddBookCount against today's
     * shelfCount, and the grant goes through completeTask instead of requestTaskReward.
     */
    private void awardShelfTasks(final ShelfCache cache) {
        if (cache == null || cache.finishedTasks == null) {
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        this.obtainTaskList().d(new Consumer<TaskList>() {
            @Override
            public void accept(TaskList taskList) throws Exception {
                for (final SingleTaskModel data : taskList.getShelfTasks()) {
                    // 避免重复获取
                    if (cache.finishedTasks.contains(data.getTaskId())) {
                        continue;
                    }
                    // 书架数量满足
                    if (data.getAddBookCount() <= cache.shelfCount) {
                        // An empty JSONObject is sent as the extra parameters. Shelf tasks need no
                        // data beyond the task id.
                        Polaris.completeTask(data.getTaskId(), new PolarisCallback<JSONObject>() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Re-reads the stored cache instead of using the captured one, so
                                // finished ids written by other callbacks since this pass started
                                // are not overwritten.
                                ShelfCache latest = readShelfCache(UserManager.getInstance().getUserId());
                                latest.finishedTasks.add(data.getTaskId());
                                writeShelfCache(latest);
                                showRewardToast(jsonObject);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                Logger.error("shelf award error: %d, %s", code, msg);
                            }
                        }, new JSONObject());
                    }
                }
            }
        });
    }

    class ShelfCache implements Serializable {
        @SerializedName("date")
        String date;

        @SerializedName("shelfCount")
        int shelfCount;

        @SerializedName("finishedTasks")
        ArrayList<Integer> finishedTasks;
    }
    //endregion Shelf Tasks

    //region Inspire Video Tasks
    public void showInspireVideoReward(final int taskId) {
        // If the page info for the current activity cannot be built, the exception is printed and
        // the ad is shown with a null extra model.
        InspireExtraModel mInspireModel = null;
        try {
            mInspireModel = new InspireExtraModel(ReportUtils.getPageInfo((Object) AppManager.getInstance().getCurrentActivity()), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reward is granted only when the ad listener reports a valid reward. A skipped or
        // failed view requests nothing.
        InspireAdManager.getInstance().showInspireAd(AppManager.getInstance().getCurrentActivity(), mInspireModel, "redpackage", "coin", new InspireAdManager.InspireAdListener() {
            @Override
            public void onResult(boolean isRewardValid) {
                if (isRewardValid) {
                    // The task is completed on the server with empty parameters. Nothing is cached
                    // locally, so every valid view triggers a new completion request.
                    Polaris.completeTask(taskId, new PolarisCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Logger.info("观看激励视频获取%1s金币: ", result.optInt("score_amount"));
                            showRewardToast(result);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Logger.error("shelf award error: %d, %s", code, msg);
                        }
                    }, new JSONObject());
                }
            }
        });
    }
    //endregion Inspire Video Tasks


    //region Permission Tasks
    public Boolean isTaskFinished(int taskId) {
        // Looks only at the local permission cache of the current user, so a task granted under
        // another user id reads as unfinished.
        return hasFinishedTask(
                readPermissionCache(UserManager.getInstance().getUserId()),
                taskId
        );
    }

    private boolean hasFinishedTask(PermissionCache permissionCache, int taskId) {
        return permissionCache != null
                && permissionCache.finishedTasks != null
                && permissionCache.finishedTasks.contains(taskId);
    }

    /**
     * Always returns an object with a non-null list. Missing or unparseable data yields an empty
     * cache, so callers can add to finishedTasks without null checks.
     */
    private PermissionCache readPermissionCache(String key) {
        PermissionCache permissionCache = null;
        try {
            String cacheString = (String) LocalStorage.getUserData(key, "__polaris__", "__permission__");
            if (!TextUtils.isEmpty(cacheString)) {
                permissionCache = JsonUtils.fromJson(cacheString, PermissionCache.class);
            }
        } catch (Throwable t) {
            Logger.debug("从缓存获取permission cache出错");
        }
        if (permissionCache == null) {
            permissionCache = new PermissionCache();
            permissionCache.finishedTasks = new ArrayList<>();
        }
        return permissionCache;
    }

    private void writePermissionCache(String key, PermissionCache cache) {
        LocalStorage.saveUserData(key, "__polaris__", "__permission__", JsonUtils.toJson(cache), -1);
    }

    /**
     * 没获取到权限，用户跳转设置界面，返回后检查
     */
    public void awardGrantedPermissionTasks(final Context context) {
        // Does nothing unless the user was sent to system settings by the permission dialog. Other
        // returns to the app, such as from the runtime permission prompt, skip this check.
        if (!returnedFromSettings) {
            return;
        }
        // Cleared before the asynchronous task lookup, so a second call made while the lookup is
        // pending returns early and does not complete the same tasks twice.
        returnedFromSettings = false;
        obtainTaskList().d(new Consumer<TaskList>() {
            @Override
            public void accept(TaskList taskList) throws Exception {
                for (SingleTaskModel data : taskList.getPermissionTasks()) {
                    if (CollectionUtils.isEmpty(data.getPermissionList())) {
                        continue;
                    }
                    // A task is completed only when every permission it lists is now granted. With
                    // two listed and one still denied, nothing is granted for it.
                    List<String> permissions = filterUngrantedPermissions(context, data.getPermissionList());
                    if (CollectionUtils.isEmpty(permissions)) {
                        completePermissionTask(data.getTaskId());
                    }
                }
            }
        });
    }

    /**
     * 请求权限
     */
    public void requestPermissionTask(final Context context, final int taskId) {
        // Every type-3 task whose id matches is handled. An unknown id does nothing.
        obtainTaskList().d(new Consumer<TaskList>() {
            @Override
            public void accept(TaskList taskList) throws Exception {
                for (SingleTaskModel data : taskList.getPermissionTasks()) {
                    if (data.getTaskId() == taskId) {
                        handlePermissionTask(context, data);
                    }
                }
            }
        });
    }

    /**
     * Completes the task when all its permissions are already granted. Otherwise it needs a
     * current activity to ask for the missing ones; with no activity, nothing happens.
     */
    private void handlePermissionTask(Context context, SingleTaskModel data) {
        if (data == null || CollectionUtils.isEmpty(data.getPermissionList())) {
            return;
        }
        List<String> permissions = filterUngrantedPermissions(context, data.getPermissionList());
        if (CollectionUtils.isEmpty(permissions)) {
            completePermissionTask(data.getTaskId());
        } else {
            Activity activity = Polaris.getCurrentActivity();
            if (activity != null) {
                requestPermissions(activity, permissions, data.getPermissionText());
            }
        }
    }

    /**
     * Guests are ignored. The local cache is updated only on server success, and a task id is
     * added only if it is not already present, so repeated grants leave one entry.
     */
    private void completePermissionTask(final int taskId) {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        Polaris.completeTask(taskId, new PolarisCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                showRewardToast(result);
                PermissionCache cache = readPermissionCache(UserManager.getInstance().getUserId());
                if (!cache.finishedTasks.contains(taskId)) {
                    cache.finishedTasks.add(taskId);
                    writePermissionCache(UserManager.getInstance().getUserId(), cache);
                }
                // Posts type 3, the same code TaskList uses for permission tasks, so listeners can
                // refresh that task group.
                BusProvider.post(new TaskUpdateEvent(3));
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.error("permission award error: %d, %s", code, msg);
            }
        }, new JSONObject());
    }

    /**
     * @return 还未许可的权限列表；传入的列表为空时返回null
     */
    private static List<String> filterUngrantedPermissions(Context context, List<String> permissions) {
        // Returns null for an empty input and an empty list when everything is granted. Callers
        // check both with CollectionUtils.isEmpty, so either result means no missing permissions.
        if (CollectionUtils.isEmpty(permissions)) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }

    private void requestPermissions(Activity activity, List<String> permissions, String permissionText) {
        if (CollectionUtils.isEmpty(permissions)) {
            return;
        }
        // The requested flag in ReaderSettings covers all tasks and permissions together. After
        // the first system prompt, every later request shows the settings dialog instead, even for
        // other permissions.
        if (!ReaderSettings.getInstance().isPermissionRequested()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime requests exist only from API 23. Below it the prompt is skipped, but the
                // flag is still set, so the next call goes to the dialog.
                activity.requestPermissions(permissions.toArray(new String[0]), 1);
            }
            ReaderSettings.getInstance().setPermissionRequested(true);
        } else {
            showPermissionSettingDialog(activity, permissionText);
        }
    }

    /**
     * Confirm opens this app's details page in system settings and sets returnedFromSettings, so
     * the next awardGrantedPermissionTasks call checks the permission tasks again. Cancel does
     * nothing.
     */
    private void showPermissionSettingDialog(final Context context, String permissionText) {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(context);

        builder.setTitleRes(R.string.permission_setting)
                .setMessage(permissionText)
                .setCancelTextRes(R.string.request_permission_cancel)
                .setConfirmTextRes(R.string.request_permission_setting)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setDialogListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", PackageUtils.getPackageName(), null));
                        context.startActivity(intent);

                        // Set after startActivity, so the flag is raised only if launching the
                        // settings page did not throw.
                        returnedFromSettings = true;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        builder.create().show();
    }

    class PermissionCache implements Serializable {
        @SerializedName("finishedTasks")
        ArrayList<Integer> finishedTasks;
    }

    /**
     * Maps each book-finish task id to the ids of books already rewarded for it, so one book can
     * earn each task once, while other books can still earn the same task.
     */
    class BookFinishCache implements Serializable {
        @SuppressLint("UseSparseArrays")
        @SerializedName("finishedBooks")
        HashMap<Integer, List<String>> finishedBooksMap = new HashMap<>();
    }
    //endregion Permission Tasks

    //region Utils
    /**
     * 以当前Activity为Context，否则以Application为Context。
     */
    @NonNull
    private Context getContext() {
        // Prefers the current activity so toasts attach to the visible screen, and falls back to
        // the application when no activity is known.
        ContextWrapper activity = Polaris.getCurrentActivity();
        return activity == null ? AppUtils.getApplication() : activity;
    }

    /**
     * Shows at most one toast: cash wins over score, and a result with neither positive shows
     * nothing.
     */
    private void showRewardToast(JSONObject result) {
        if (result == null) {
            return;
        }
        Logger.info("金币任务成功返回结果：json = %s", result);
        String toastString = "";
        int cash = result.optInt("cash_amount");
        // cash_amount is in hundredths of a yuan. For example, 150 shows as 获取1.5元; with cash 0
        // and score_amount 30 the toast is 获取30金币.
        if (cash > 0) {
            toastString = String.format(Locale.getDefault(), "获取%s元", formatCash(cash));
        } else {
            int score = result.optInt("score_amount");
            if (score > 0) {
                toastString = String.format(Locale.getDefault(), "获取%s金币", score);
            }
        }
        if (!TextUtils.isEmpty(toastString)) {
            RewardToast.show(getContext(), toastString);
        }
    }

    /**
     * Divides by 100 and drops trailing zeros: 1234 gives "12.34", 100 gives "1", 5 gives "0.05".
     * The float division can round very large amounts.
     */
    public static String formatCash(long totalCash) {
        float cash = totalCash / 100f;
        return new DecimalFormat("#.##").format(cash);
    }
    //endregion

    //region Book Finish Tasks
    /**
     * 完读一本，尝试领取完读的金币任务
     */
    public void awardBookFinishTasks(final String bookId) {
        // Guests are skipped. Each type-4 task is tried on its own for the same book, so one
        // finished book can satisfy several tasks.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        obtainTaskList().d(new Consumer<TaskList>() {
            @Override
            public void accept(TaskList taskList) throws Exception {
                List<SingleTaskModel> tasks = taskList.getBookTasks();
                if (tasks.isEmpty()) {
                    return;
                }
                for (SingleTaskModel data : tasks) {
                    awardBookFinishTask(data, bookId);
                }
            }
        });

    }

    private void awardBookFinishTask(SingleTaskModel task, final String bookId) {
        // Each task re-reads the stored cache, so the duplicate check sees books written by
        // earlier grants.
        final BookFinishCache cache = readBookFinishCache(UserManager.getInstance().getUserId());
        if (cache.finishedBooksMap == null) {
            return;
        }

        // 避免重复领取
        final int taskId = task.getTaskId();
        // The list is created and stored here when the task has no entry yet.
        List<String> books = cache.finishedBooksMap.get(taskId);
        // A book already listed for this task returns with no request, which keeps a book from
        // being rewarded twice for the same task.
        if (books == null) {
            books = new ArrayList<>();
            cache.finishedBooksMap.put(taskId, books);
        }
        if (books.contains(bookId)) {
            return;
        }

        // The book id goes to the server as "book_id". If put throws, the trace is printed and the
        // request is sent without it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("book_id", bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Polaris.completeTask(taskId, new PolarisCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                showRewardToast(jsonObject);
                // 已经成功领取完读任务
                BookFinishCache latest = readBookFinishCache(UserManager.getInstance().getUserId());
                // Rebuilds a missing map or list before adding, and adds the book only after the
                // server confirms. A failed request leaves the book eligible on the next finish.
                if (latest.finishedBooksMap == null) {
                    latest.finishedBooksMap = new HashMap<>();
                }
                List<String> finished = latest.finishedBooksMap.get(taskId);
                if (finished == null) {
                    finished = new ArrayList<>();
                    latest.finishedBooksMap.put(taskId, finished);
                }
                finished.add(bookId);
                writeBookFinishCache(UserManager.getInstance().getUserId(), latest);
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.error("permission award error: %d, %s", code, msg);
            }
        }, jsonObject);
    }

    /**
     * 保存从服务器获取的任务列表
     */
    private class TaskList {
        /**
         * 上次更新的时间，如果小于0，则表明还没有成功过
         */
        private long lastUpdateTime = -1;
        /**
         * Concurrent map, so readers on other threads can call getTasksByType while updateTasks
         * clears and refills it.
         */
        final Map<Integer, List<SingleTaskModel>> tasksByType = new ConcurrentHashMap<>();

        /**
         * True only when tasks exist and the last successful load was within the past hour. A
         * cache fallback sets -1, so the next obtainTaskList reloads.
         */
        private boolean isFresh() {
            // 有任务且距lastUpdateTime在1小时之内才返回true
            return !tasksByType.isEmpty()
                    && 0 <= lastUpdateTime
                    && System.currentTimeMillis() - lastUpdateTime <= TimeUnit.HOURS.toMillis(1);
        }

        @NonNull
        public List<SingleTaskModel> getReadingTasks() {
            // Type codes: 1 is reading time, 2 is shelf additions, 3 is permissions and 4 is book
            // finishing. They must match both the server types and the switch in updateTasks.
            return getTasksByType(1);
        }

        @NonNull
        public List<SingleTaskModel> getShelfTasks() {
            return getTasksByType(2);
        }


        @NonNull
        public List<SingleTaskModel> getPermissionTasks() {
            return getTasksByType(3);
        }

        @NonNull
        public List<SingleTaskModel> getBookTasks() {
            return getTasksByType(4);
        }

        @NonNull
        public List<SingleTaskModel> getTasksByType(int taskType) {
            // Returns the live list held in the map, or an immutable empty list for an absent
            // type, so callers should not add to the result.
            List<SingleTaskModel> result = tasksByType.get(taskType);
            return result == null
                    ? Collections.<SingleTaskModel>emptyList()  // 确保返回的不是null
                    : result;
        }

        /**
         * Synchronized so two loads cannot interleave their clear and refill. It replaces every
         * list, so tasks that are no longer on the page disappear.
         */
        synchronized void updateTasks(@NonNull JSONObject taskPage) {
            // Cleared before parsing, so a page with no task arrays leaves the map empty even if
            // it held tasks before.
            tasksByType.clear();

            final String TASK_SUFFIX = "_tasks";
            Iterator<String> taskTypes = taskPage.keys();

            // 合并多个表示task的字段，以list的形式
            JSONArray taskListJson = new JSONArray();
            try {
                while (taskTypes.hasNext()) {
                    String taskType = taskTypes.next();
                    // Any key containing "_tasks" is merged, whatever its prefix. For example,
                    // "daily_tasks" with two items and "new_tasks" with one give a merged array of
                    // three; a key with another value type gives null and is skipped.
                    if (!TextUtils.isEmpty(taskType) && taskType.contains(TASK_SUFFIX)) {
                        JSONArray singleTaskJson = taskPage.optJSONArray(taskType);  // 如果不存在，则为null
                        if (singleTaskJson != null) {
                            for (int i = 0; i < singleTaskJson.length(); ++i) {
                                // Appends each item at the current end. If an exception ends the
                                // loop early, the items merged before it are still parsed.
                                taskListJson.put(taskListJson.length(), singleTaskJson.get(i));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("无法解析任务列表，error = %s", e);
            }

            // 没有必要继续解析
            if (taskListJson.length() <= 0) {
                // Returns with empty maps; isFresh is then false, so the next obtainTaskList loads
                // again.
                return;
            }

            // 开始正式解析
            List<SingleTaskModel> taskList = JsonUtils.fromJson(taskListJson.toString(),
                    new TypeToken<List<SingleTaskModel>>() {
                    }.b());

            // 按照类型进行分类
            if (taskList != null) {
                // Null entries from the JSON are skipped, and only types 1 to 4 are kept. Other
                // types are dropped, so a new server type stays unused until it gets its own case.
                for (SingleTaskModel taskModel : taskList) {
                    if (taskModel == null) {
                        continue;
                    }
                    List<SingleTaskModel> models;
                    // A list is created for a type on its first task, so types with no tasks have
                    // no map entry, and getTasksByType gives the empty list for them.
                    switch (taskModel.getType()) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            models = tasksByType.get(taskModel.getType());
                            if (models == null) {
                                models = new ArrayList<>();
                                tasksByType.put(taskModel.getType(), models);
                            }
                            models.add(taskModel);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
//endregion
