/*
 * Acts as the static facade of the rewards core: it holds the host's init config, and most calls
 * only pass on to a feature manager singleton. init must come before start and before anything
 * that needs the API, context or URL opener; those getters return null while no config is set. A
 * lifecycle listener registered in init keeps a weak reference to the last resumed activity, which
 * login and openUrl fall back to. Rewards URLs get the common query params and go through the
 * host's URL opener.
 */
package com.bytedance.polaris.depend;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.polaris.dialog.PolarisDialogManager;
import com.bytedance.polaris.feature.FeatureConfigManager;
import com.bytedance.polaris.feature.InvitationCodeManager;
import com.bytedance.polaris.feature.PolarisListenerManager;
import com.bytedance.polaris.feature.ProfitRemindManager;
import com.bytedance.polaris.feature.ReadAwardManager;
import com.bytedance.polaris.feature.RedPacketManager;
import com.bytedance.polaris.feature.TaskRequester;
import com.bytedance.polaris.feature.UserInfoManager;
import com.bytedance.polaris.model.PolarisData;
import com.bytedance.polaris.model.RedPacket;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Entry point of the rewards core: the host calls {@link #init} and {@link #start}; the feature
 * managers reach the host through {@link #getApi()}.
 */
public class Polaris {

    /**
     * volatile so a config set by init on one thread is seen by readers on others; isInitialized
     * also requires its api to be non-null.
     */
    private static volatile PolarisInitConfig config;

    /**
     * Weak, so a tracked activity can still be collected; holds null until the first resume after
     * init.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static void init(PolarisInitConfig initConfig) {
        config = initConfig;
        // The tracker is registered here, so getCurrentActivity stays null until an activity
        // resumes after init.
        initConfig.application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * Starts what runs on its own: the pop-up queue (listening for red packets), the feature
     * config, the profit remind, the invite-guide pop-up and the new-user red packet.
     */
    public static void start() {
        // Without a config or an API nothing is started, so calling start before init does
        // nothing.
        if (!isInitialized()) {
            return;
        }
        // Only creates the pop-up queue singleton, before the config fetch and pop-up request
        // below run.
        PolarisDialogManager.getInstance();
        FeatureConfigManager.getInstance().fetchConfig(null, true);
        ProfitRemindManager.getInstance().fetchConfig();
        PolarisDialogManager.getInstance().requestPopUp();
        RedPacketManager.getInstance().showFeedRedPacket();
    }

    public static boolean isInitialized() {
        return config != null && config.api != null;
    }

    public static PolarisApi getApi() {
        return config == null ? null : config.api;
    }

    public static Context getContext() {
        return config == null ? null : config.application;
    }

    public static PolarisUrlOpener getUrlOpener() {
        return config == null ? null : config.urlOpener;
    }

    public static boolean isDebug() {
        return config != null && config.env == PolarisEnv.DEBUG;
    }

    /** The last resumed activity that is not yet destroyed. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void addTaskListener(PolarisTaskListener listener) {
        RedPacketManager.getInstance().addListener(listener);
    }

    public static void removeTaskListener(PolarisTaskListener listener) {
        RedPacketManager.getInstance().removeListener(listener);
    }

    public static void addRewardListener(PolarisRewardListener listener) {
        PolarisListenerManager.getInstance().addListener(listener);
    }

    public static void removeRewardListener(PolarisRewardListener listener) {
        PolarisListenerManager.getInstance().removeListener(listener);
    }

    public static void requestRedPacket(int id, int packetId, boolean isInviteVisible) {
        requestRedPacket(id, packetId, isInviteVisible, null, false);
    }

    public static void requestRedPacket(int id, int packetId, boolean isInviteVisible, String from, boolean onlyDisplay) {
        RedPacketManager.getInstance().requestRedPacket(id, packetId, isInviteVisible, from, onlyDisplay);
    }

    public static RedPacket getRedPacket(int packetId) {
        return RedPacketManager.getInstance().getPacket(packetId);
    }

    public static void clearRedPacket(int packetId) {
        RedPacketManager.getInstance().removePacket(packetId);
    }

    public static void submitInvitationCode(String code, boolean fromRedPacket) {
        InvitationCodeManager.getInstance().submitInvitationCode(code, fromRedPacket);
    }

    /** Reading award for a group (ReadAwardManager). */
    public static void requestTaskReward(int taskId, long groupId, boolean isPush, AwardCallback callback) {
        ReadAwardManager.getInstance().requestAward(taskId, groupId, isPush, null, callback);
    }

    /** Claims a task such as a shelf, video or permission task (TaskRequester). */
    public static void completeTask(int taskId, PolarisCallback<JSONObject> callback) {
        TaskRequester.getInstance().requestTask(taskId, callback);
    }

    /** Registers for every later user info (cash and gold) result. */
    public static void registerCallback(PolarisCallback<PolarisData> callback) {
        UserInfoManager.getInstance().addCallback(callback);
    }

    public static void refreshData(boolean force, PolarisCallback<PolarisData> callback) {
        UserInfoManager.getInstance().fetchUserInfo(callback, force);
    }

    /** With onlyIfLoggedOut and a logged-in user, the callback hears true at once. */
    public static void login(boolean onlyIfLoggedOut, PolarisActionCallback callback) {
        // Without an API no login starts and the callback is never called.
        PolarisApi api = getApi();
        if (api == null) {
            return;
        }
        // With onlyIfLoggedOut false the host's login starts even for a logged-in user.
        if (onlyIfLoggedOut && api.isLogin()) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        // Passes the current activity, which is null when none is tracked, and null for the other
        // four login arguments.
        api.login(getCurrentActivity(), null, null, null, null, callback);
    }

    public static boolean isPolarisUrl(String url) {
        return url != null && url.startsWith(ApiUrls.HOST);
    }

    /** Rewards pages go through openPolarisPage, other pages straight to the host's opener. */
    public static void openUrl(Context context, String url, boolean appendCommonParams) {
        // A non-activity context, such as the application, falls back to the current activity,
        // which may be null.
        Activity activity = context instanceof Activity ? (Activity) context : getCurrentActivity();
        if (isPolarisUrl(url)) {
            // Rewards URLs are passed on even with a null activity; openPolarisPage then checks
            // it.
            openPolarisPage(activity, url, appendCommonParams);
        } else if (getUrlOpener() != null && activity != null && !TextUtils.isEmpty(url)) {
            getUrlOpener().openUrl(activity, url);
        }
    }

    public static void openPolarisPage(Activity activity, String url, boolean appendCommonParams) {
        if (getUrlOpener() == null || activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The URL is copied into a builder so CommonParams can append to its query in place.
        StringBuilder builder = new StringBuilder(url);
        if (appendCommonParams) {
            CommonParams.addCommonParams(builder, true);
        }
        getUrlOpener().openUrl(activity, builder.toString());
    }

    /** Opens one of the rewards pages by its number (1 invite, 4 income, 5 cash, 10 withdraw, 11 friends ...). */
    public static void openPolarisPage(Context context, int pageId, String enterFrom) {
        // Example: pageId 5 with enterFrom "mine" gives PAGE + "?page_id=5&enter_from=mine"; an
        // empty or null enterFrom leaves the second parameter out. enterFrom is appended as given,
        // without URL encoding.
        StringBuilder builder = new StringBuilder(ApiUrls.PAGE).append("?page_id=").append(pageId);
        if (!TextUtils.isEmpty(enterFrom)) {
            builder.append("&enter_from=").append(enterFrom);
        }
        // Through openUrl, the common params are added only when PAGE starts with HOST, and a
        // non-activity context falls back to the current activity.
        openUrl(context, builder.toString(), true);
    }

    /**
     * Keeps the current activity; on each resume it also looks for an invitation code on the
     * clipboard and lets the pop-up queue show what waits.
     */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Replaced on every resume, so the field always names the most recently resumed
            // activity.
            currentActivity = new WeakReference<>(activity);
            // The clipboard check runs before the queue is asked to show, on every resume of every
            // activity.
            InvitationCodeManager.getInstance().trySaveInvitationCode(activity);
            PolarisDialogManager.getInstance().showNextDialog(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the tracked one; destroying an older one
            // leaves the latest in place.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }

        /**
         * The remaining callbacks are required by the interface and do nothing.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
