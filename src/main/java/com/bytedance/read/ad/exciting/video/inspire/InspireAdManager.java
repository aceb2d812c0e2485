/*
 * Singleton that preloads, picks and shows rewarded video ads from two sources named "Dark" and
 * "Manis", keyed per entry point by uniqueId, and passes the outcome to a RewardCallback. Callers
 * normally call preloadReward first and showInspireAd later; showInspireAd runs chooseAdName,
 * which sets fallbackMode when no source has a valid cache, then either hands off to
 * ExcitingVideoManager for Dark or to showRewardVideo for Manis. A finished ad on either path
 * reaches onAdFinished, which reports the result, drops the used Manis cache entry and preloads
 * again. Config, bookId, extraModel, entryType, currentAdName and the reward flags are shared
 * fields, so each new show replaces the callback and report context of the previous one.
 */
package com.bytedance.read.ad.exciting.video.inspire;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.R;
import com.bytedance.read.ad.exciting.video.IInspireSettings;
import com.bytedance.read.base.log.Logger2;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.VideoPrivilegeModel;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.user.model.PrivilegeModel;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.ConfirmDialogBuilder;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.android.common.applog.AppLog;
import com.ss.android.excitingvideo.ExcitingVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class InspireAdManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile InspireAdManager instance = null;
    /**
     * Created lazily by getAdNative and stays null until a config with a non-empty app id has been
     * read.
     */
    private TTAdNative adNative;
    /**
     * Read from settings only while null. A non-null config with an empty AdOrder is kept, so
     * adOrder and the valid times are never taken from a later settings read.
     */
    private InspireConfigModel config;
    /**
     * Replaced on every showInspireAd call; supplies chapter id, index and page recorder for the
     * show and click events.
     */
    private InspireExtraModel extraModel;
    private RewardCallback rewardCallback;
    /**
     * Set true on the first onDownloadActive so the progress message is logged once per download,
     * and cleared again by onIdle.
     */
    private boolean downloading = false;
    /**
     * Set by preloadReward and reused by onAdFinished to preload again, by hasAdFreePrivilege and
     * as parent_id in reports.
     */
    private String bookId = "";
    /**
     * Either this or videoCompleted being true at onAdClose counts the Manis view as rewarded.
     */
    private boolean rewardVerified = false;
    private boolean videoCompleted = false;
    // Set when no ad source has a valid cache, so the ad has to be loaded before it can be shown
    private boolean fallbackMode;
    /**
     * Milliseconds, taken as config.darkValidTime * 1000 (600 seconds gives 600,000 ms).
     */
    private long darkValidTime;
    private long manisValidTime;
    /**
     * Default order used until a config with a non-empty AdOrder is read. After that
     * the configured list replaces it.
     */
    private List<String> adOrder = new ArrayList<>();
    private String currentAdName = "";
    private String entryType = "";
    /**
     * Keyed by source name, not by uniqueId. "Manis" is written in onRewardVideoCached and other
     * keys through putCacheTime, but isCacheValid reads only the "Dark" entry.
     */
    private Map<String, Long> cacheTimes = new HashMap<>();
    /**
     * Manis ads keyed by uniqueId, so each entry point keeps at most one loaded ad; onAdFinished
     * removes the entry after use.
     */
    private Map<String, InspireRewardCache> rewardCache = new HashMap<>();
    /**
     * Receives true when the finished ad counts as watched, false otherwise; it is never called if
     * no ad gets shown.
     */
    public interface RewardCallback {
        void onReward(boolean isValid);
    }

    /**
     * Registers privilegeReceiver for both privilege-change actions and seeds the default
     * Dark-then-Manis order.
     */
    private InspireAdManager() {
        com.bytedance.read.app.AppUtils.registerReceiver2(privilegeReceiver, "action_no_ad_changed", "action_tts_changed");
        adOrder.add("Dark");
        adOrder.add("Manis");
    }

    public static InspireAdManager getInstance() {
        if (instance == null) {
            synchronized (InspireAdManager.class) {
                if (instance == null) {
                    instance = new InspireAdManager();
                }
            }
        }
        return instance;
    }

    @Nullable
    private TTAdNative getAdNative() {
        if (adNative == null) {
            String appId = null;
            if (config == null) {
                Logger2.info("初始化 - 获取到的setting为空或穿山甲广告位为空");
            } else {
                appId = config.androidBuadAppid;
            }
            if (!StringUtils.isEmpty(appId)) {
                com.bytedance.read.ad.pangolin.PangolinAdManager.getInstance().init(appId);
                adNative = com.bytedance.read.ad.pangolin.PangolinAdManager.getInstance().getAdManager().createAdNative(com.bytedance.read.app.AppUtils.getContext());
            }
        }
        return adNative;
    }

    // Whether the given ad source has a cached ad that is still within its valid time
    private boolean isCacheValid(String adName, String uniqueId) {
        if (null == adName) {
            return false;
        }
        // The two sources are checked with different units. Manis scales config.manisValidTime
        // from seconds to ms on each check (1800 gives 1,800,000 ms). Dark uses darkValidTime,
        // which is already in ms but stays 0 until a config with an AdOrder is loaded,
        // so Dark is never valid before that.
        switch (adName) {
            case "Manis":
                // The Manis cache is looked up per entry point, so a valid ad for "tts" does not
                // count for "reader_ad".
                InspireRewardCache rewardCache = this.rewardCache.get(uniqueId);
                boolean cacheNull = rewardCache == null || rewardCache.getAd() == null;
                boolean valid = !cacheNull &&
                        config != null && System.currentTimeMillis() - rewardCache.getCacheTime() < config.manisValidTime * 1000;
                Logger2.info("%1s的穿山甲激励广告缓存对象是否为空：%2s", uniqueId, !cacheNull);
                Logger2.info("%1s的穿山甲激励广告缓存是否有效：%2s", uniqueId, valid);
                return !cacheNull && valid;
            case "Dark":
                // The Dark check looks only at slot "10001" in ExcitingVideoManager, whatever
                // uniqueId is passed, so every entry point shares one Dark ad.
                boolean cacheDarkNull = com.bytedance.read.ad.exciting.video.ExcitingVideoManager.getInstance().getLoadedAds().get("10001") == null;
                long validTime = this.darkValidTime;
                // Example: cached at time t with darkValidTime 600,000 means valid while now - t <
                // 600,000; with no "Dark" time recorded it is invalid.
                boolean darkValid = cacheTimes.containsKey(adName) && System.currentTimeMillis() - cacheTimes.get(adName) < validTime;
                Logger2.info("暗投激励广告缓存对象是否为空：%1s", !cacheDarkNull);
                Logger2.info("暗投激励广告缓存是否有效：%1s", darkValid);
                return !cacheDarkNull && darkValid;
            default:
                return false;
        }
    }

    /**
     * With needShow true the ad is shown as soon as it loads; showRewardVideo uses this in
     * fallback mode. A still-valid cached ad for uniqueId makes this a no-op.
     */
    public void loadRewardVideo(boolean needShow, Activity activity, String uniqueId) {
        if (isCacheValid("Manis", uniqueId)) {
            Logger2.info("%1s 位置的穿山甲激励广告缓存有效，不需要加载", uniqueId);
            return;
        }
        if (config != null && config.adIdDict != null) {
            boolean adNeeded = true;
            String codeId = null;
            if (!StringUtils.isEmpty(uniqueId)) {
                // Only "reader_ad", "tts" and "coin" map to a code id; any other key leaves codeId
                // null and the method returns at the empty-id check.
                switch (uniqueId) {
                    case "reader_ad":
                        codeId = config.adIdDict.readerAd;
                        // Only the reader entry is skipped for users who hold an ad-free
                        // privilege.
                        adNeeded = !hasAdFreePrivilege();
                        break;
                    case "tts":
                        codeId = config.adIdDict.tts;
                        break;
                    case "coin":
                        codeId = config.adIdDict.coin;
                        break;
                    default:
                        break;
                }
            }
            // The empty-id check runs before adNeeded, so a missing code id is logged even when
            // the privilege would skip the load.
            if (StringUtils.isEmpty(codeId)) {
                Logger2.info("settings获取的穿山甲广告位id位空");
                return;
            }
            if (!adNeeded) {
                return;
            }
            // Asks for a single portrait ad with 1080x1920 images and deep-link support, tagged
            // with the AppLog user id.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setImageAcceptedSize(1080, 1920)
                    .setUserID(AppLog.getUserId())
                    .setOrientation(1)
                    .build();
            // getAdNative may create the loader here; the call below reads the adNative field that
            // this call filled in.
            if (getAdNative() == null) {
                Logger2.info("ttAdNative 为空");
                return;
            }
            Logger2.info("开始加载穿山甲激励视频广告, from: %1s", uniqueId);
            adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Logger2.error("%3s 加载穿山甲激励视频广告出错, code: %1s, message: %2s", code, message, uniqueId);
                    // Counts one request with zero successes for the CSJ source.
                    reportCounter("CSJ", 1, 0, activity);
                    // In fallback mode the user is waiting for this ad, so a toast is shown.
                    // preloadReward then clears fallbackMode and reloads without showing.
                    if (fallbackMode) {
                        ToastUtils.showToast(com.bytedance.read.app.AppUtils.getContext().getResources().getString(R.string.video_load_fail));
                        preloadReward(bookId, activity, uniqueId);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    Logger2.info("%1s 视频广告的素材加载完毕", uniqueId);
                    // The download listener only tracks the downloading flag and writes logs; it
                    // does not affect rewards or caching.
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            downloading = false;
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!downloading) {
                                Logger2.info("下载中，点击下载区域暂停", 1);
                                downloading = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger2.info("下载暂停，点击下载区域继续", 1);
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger2.info("下载失败，点击下载区域重新下载", 1);
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Logger2.info("下载失败，点击下载区域重新下载", 1);
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Logger2.info("安装完成，点击下载区域打开", 1);
                        }
                    });
                    // The ad has to be in rewardCache before showRewardVideo runs, because that
                    // method finds it only by uniqueId.
                    cacheRewardAd(uniqueId, ad);
                    if (needShow) {
                        // Clearing fallbackMode first is required: otherwise showRewardVideo would
                        // call loadRewardVideo again instead of showing the ad just loaded.
                        fallbackMode = false;
                        showRewardVideo(activity, uniqueId);
                    }
                }

                @Override
                public void onRewardVideoCached() {
                    // Runs when the video file is stored locally, later than onRewardVideoAdLoad;
                    // only then is the load counted as a success.
                    cacheTimes.put("Manis", System.currentTimeMillis());
                    Logger2.info("%1s 视频广告加载后的视频资源缓存到本地", uniqueId);
                    reportCounter("CSJ", 1, 1, activity);
                }
            });
        } else {
            Logger2.info("获取到的setting为空或穿山甲广告位为空");
        }
    }

    /**
     * A null key or ad is ignored; a new ad for the same uniqueId replaces the old one and
     * restarts its cache time.
     */
    private synchronized void cacheRewardAd(String uniqueId, TTRewardVideoAd rewardVideoAd) {
        if (uniqueId == null || rewardVideoAd == null) {
            return;
        }
        rewardCache.put(uniqueId, new InspireRewardCache(rewardVideoAd, System.currentTimeMillis()));
    }

    /**
     * True when a no-ad privilege exists and either there is no config or config.manisValidTime
     * exceeds its left time. Otherwise true only when bookId is a read-end book and either there
     * is no config or an inspires-book privilege exists whose left time is below
     * config.manisValidTime.
     */
    private boolean hasAdFreePrivilege() {
        if (com.bytedance.read.user.PrivilegeManager.getInstance().getNoAdPrivilege() != null && (config == null || config.manisValidTime > com.bytedance.read.user.PrivilegeManager.getInstance().getNoAdPrivilege().getLeftTime())) {
            return true;
        } else return com.bytedance.read.user.PrivilegeManager.getInstance().isReadEndBook(bookId) && (config == null || (com.bytedance.read.user.PrivilegeManager.getInstance().getInspiresBookPrivilege() != null && config.manisValidTime > com.bytedance.read.user.PrivilegeManager.getInstance().getInspiresBookPrivilege().getLeftTime()));
    }

    /**
     * In fallback mode nothing is cached, so it loads with needShow true and re-enters here from
     * onRewardVideoAdLoad. Otherwise it shows the cached ad; with no cached ad nothing is shown
     * and the callback is not called.
     */
    private void showRewardVideo(Activity activity, String uniqueId) {
        if (fallbackMode) {
            loadRewardVideo(true, activity, uniqueId);
        } else {
            InspireRewardCache rewardCache = this.rewardCache.get(uniqueId);
            if (rewardCache != null) {
                TTRewardVideoAd ad = rewardCache.getAd();
                if (ad != null) {
                    ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            // Reset on each show so a result from an earlier ad does not carry
                            // over.
                            rewardVerified = false;
                            videoCompleted = false;
                            Logger2.info("穿山甲激励广告开始播放");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            if (extraModel != null) {
                                reportEvent("click", "reader", "ad", "content", extraModel.chapterId, extraModel.chapterIndex, extraModel.pageRecorder);
                            }
                            Logger2.info("穿山甲激励广告onAdVideoBarClick");
                        }

                        @Override
                        public void onAdClose() {
                            Logger2.info("穿山甲激励广告onAdClose");
                            // Close is the only point where the Manis result is passed on, so a
                            // verify or complete event that arrives after close is not counted.
                            onAdFinished(activity, rewardVerified || videoCompleted, uniqueId);
                        }

                        @Override
                        public void onVideoComplete() {
                            Logger2.info("穿山甲激励广告播放完毕");
                            videoCompleted = true;
                        }

                        @Override
                        public void onVideoError() {
                            Logger2.error("穿山甲激励广告播放发生异常");
                        }

                        @Override
                        public void onRewardVerify(boolean isRewardValid, int rewardAmount, String rewardName) {
                            Logger2.info("穿山甲激励广告onRewardVerify: %1s, %2s, %3s", isRewardValid, rewardAmount, rewardName);
                            // Takes the ad's own verdict, so a later false verify overrides an
                            // earlier true one.
                            rewardVerified = isRewardValid;
                        }
                    });
                    ad.showRewardVideoAd(activity);
                    // The show event is reported only while the activity is still alive, and only
                    // when showInspireAd supplied an extraModel.
                    if (extraModel != null && !activity.isFinishing()) {
                        reportEvent("show", "reader", "ad", "content", extraModel.chapterId, extraModel.chapterIndex, extraModel.pageRecorder);
                    }
                }
            }
        }
    }

    /**
     * Passes the current fallbackMode through, so ExcitingVideoManager knows whether chooseAdName
     * found a valid cached ad.
     */
    private void loadDarkAd(Activity activity, String slotId, String uniqueId) {
        com.bytedance.read.ad.exciting.video.ExcitingVideoManager.getInstance().showRewardAd(activity, slotId, fallbackMode, uniqueId, new ExcitingVideoListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onComplete(int playTime, int effectivePlayTime, int videoDuration) {
                Logger2.info("暗投广告播放结束，playTime：%1s, effectTime: %2s, duration: %3s", playTime, effectivePlayTime, videoDuration);
                // Valid once play time reaches the effective time. Example: playTime 15 with
                // effectivePlayTime 30 gives false, and 30 with 30 gives true.
                onAdFinished(activity, playTime >= effectivePlayTime, uniqueId);
            }

            @Override
            public void onError(int code, String message) {
                // A Dark error is only logged; neither onAdFinished nor the reward callback is
                // run.
                Logger2.info("暗投广告加载出错, errorCode: %1s, errorMsg: %2s", code, message);
            }
        });
    }

    /**
     * Records the book, clears fallbackMode and reads the config on the first call, then loads the
     * Manis ad and preloads Dark for uniqueId.
     */
    public void preloadReward(String bookId, Activity activity, String uniqueId) {
        Logger2.info("预加载激励广告素材，当前书籍id：%1s", bookId);
        this.bookId = bookId;
        this.fallbackMode = false;
        if (config == null) {
            config = SettingsManager.obtain(IInspireSettings.class).getInspireConfigModel();
            if (config != null && !com.bytedance.common.utility.collection.CollectionUtils.isEmpty(config.AdOrder)) {
                // adOrder now refers to the config's own list rather than a copy, and
                // currentAdName starts at its first entry.
                this.adOrder = config.AdOrder;
                this.currentAdName = adOrder.get(0);
                // Config times are in seconds; multiplying by 1000 gives the millisecond windows
                // that cache times are compared against.
                this.darkValidTime = config.darkValidTime * 1000;
                this.manisValidTime = config.manisValidTime * 1000;
                Logger2.info("从settings获取到的对象为: %1s", config.toString());
            } else {
                if (config == null) {
                    Logger2.info("从settings获取到的对象为null");
                } else if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(config.AdOrder)) {
                    Logger2.info("从settings获取到的对象中AdOrder为空或没数据");
                }
            }
        }
        // With an empty uniqueId nothing is loaded, but bookId, fallbackMode and config are still
        // updated above.
        if (!StringUtils.isEmpty(uniqueId)) {
            loadRewardVideo(false, activity, uniqueId);
            // The Dark ad has one slot for every entry; DarkAdPreloadListener records its time.
            if (adOrder.contains("Dark") && !isCacheValid("Dark", uniqueId)) {
                com.bytedance.read.ad.exciting.video.ExcitingVideoManager.getInstance().preloadAd(activity, "10001");
            }
        }
    }

    /**
     * A null activity returns before the callback is stored, so that callback is never called.
     */
    public void showInspireAd(Activity activity, InspireExtraModel extraModel, String entryType, String uniqueId, RewardCallback callback) {
        if (activity == null) {
            return;
        }
        if (config == null) {
            // Like preloadReward, this path updates adOrder and the valid times from the config.
            config = SettingsManager.obtain(IInspireSettings.class).getInspireConfigModel();
            if (config != null && !com.bytedance.common.utility.collection.CollectionUtils.isEmpty(config.AdOrder)) {
                this.adOrder = config.AdOrder;
                this.currentAdName = adOrder.get(0);
                this.darkValidTime = config.darkValidTime * 1000;
                this.manisValidTime = config.manisValidTime * 1000;
            }
        }
        // These overwrite the values from any earlier show and are read later by the ad listeners
        // and the report methods.
        this.rewardCallback = callback;
        this.extraModel = extraModel;
        this.entryType = entryType;
        // The local variable shadows the field, but chooseAdName also stores its pick in the field
        // used by the reports.
        String currentAdName = chooseAdName(uniqueId);
        switch (currentAdName) {
            case "Dark":
                Logger2.info("展示暗投激励广告");
                loadDarkAd(activity, "10001", uniqueId);
                break;
            case "Manis":
                Logger2.info("展示穿山甲激励广告");
                showRewardVideo(activity, uniqueId);
                break;
            // A source name from config that is neither Dark nor Manis shows nothing and leaves
            // the callback uncalled.
            default:
                break;
        }
    }

    // Picks the first ad source in the configured order that has a valid cache
    public String chooseAdName(String uniqueId) {
        // With an empty adOrder the result is "Dark" and fallbackMode stays false.
        String currentAdName = "Dark";
        fallbackMode = false;
        if (!adOrder.isEmpty()) {
            currentAdName = adOrder.get(0);
            if (!isCacheValid(currentAdName, uniqueId)) {
                boolean valid = false;
                // The loop checks the first entry again, then the rest in order. Example: with
                // [Dark, Manis], an invalid Dark and a valid Manis give Manis; if neither is valid
                // the result stays Dark with fallbackMode true.
                for (String adName : adOrder) {
                    if (!StringUtils.isEmpty(adName) && isCacheValid(adName, uniqueId)) {
                        currentAdName = adName;
                        valid = true;
                        break;
                    }
                }
                if (!valid) {
                    fallbackMode = true;
                }
            }
        }
        Logger2.info("getAdName: %1s", currentAdName);
        this.currentAdName = currentAdName;
        return currentAdName;
    }

    /**
     * False when the video privilege config is missing or its free-ad time is 0, when the
     * privilegeTag privilege is already available, when no inspire config exists, or when the book
     * is a read-end book; otherwise true.
     */
    public boolean canShowEntry(String privilegeTag, String bookId) {
        VideoPrivilegeModel privilegeModel = ReadingSettings.getVideoPrivilegeConfig();
        if (privilegeModel == null) {
            Logger2.info("拿不到AB数据，不展示激励广告入口");
            return false;
        } else if (privilegeModel.getFreeAdTime() == 0) {
            Logger2.info("AB拿到enableFreeAdTime==0，不展示激励广告入口");
            return false;
        }
        PrivilegeModel model = com.bytedance.read.user.PrivilegeManager.getInstance().getPrivilegeById(privilegeTag);
        if (model == null || !model.available()) {
            if (SettingsManager.obtain(IInspireSettings.class).getInspireConfigModel() != null) {
                if (com.bytedance.read.user.PrivilegeManager.getInstance().isReadEndBook(bookId)) {
                    Logger2.info("本书为激励书籍免广告，不展示激励广告入口");
                    return false;
                } else {
                    return true;
                }
            } else {
                Logger2.info("拿到的settings数据为null，不展示激励广告入口");
                return false;
            }
        } else {
            Logger2.info("已有相应权益，不展示激励广告入口，权益id：%1s", privilegeTag);
            return false;
        }
    }

    // Shows a dialog when a no-ad or TTS privilege has been granted
    private BroadcastReceiver privilegeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without an action is ignored before the switch.
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            String msg = "";
            String time = "";
            switch (intent.getAction()) {
                case "action_no_ad_changed":
                    msg = "免广告";
                    PrivilegeModel model = com.bytedance.read.user.PrivilegeManager.getInstance().getNoAdPrivilege();
                    if (model != null && model.available()) {
                        if (model.isForever()) {
                            time = "永久";
                        } else {
                            // A timed grant is shown using the configured free-ad minutes, not the
                            // privilege's remaining time; when no config exists that number is 0.
                            time = InspireAdManager.this.getDarkFreeMinutes() + "分钟";
                        }
                    }
                    break;
                case "action_tts_changed":
                    msg = "TTS";
                    PrivilegeModel ttsModel = com.bytedance.read.user.PrivilegeManager.getInstance().getTtsPrivilege();
                    if (ttsModel != null && ttsModel.available()) {
                        if (ttsModel.isForever()) {
                            time = "永久";
                        } else {
                            time = InspireAdManager.this.getTtsFreeMinutes() + "分钟";
                        }
                    }
                    break;
                default:
                    break;
            }
            // time stays empty when the privilege is missing or unavailable, or the action is
            // unknown, so no dialog is shown.
            if (StringUtils.isEmpty(time)) {
                return;
            }
            // The dialog needs an activity, so it goes on the top one from ActivityStack and is
            // skipped when none exists.
            Activity context2 = com.bytedance.read.app.ActivityStack.getInstance().getTopActivity();
            if (context2 != null) {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(context2);
                builder.setCanceledOnTouchOutside(true);
                builder.setCancelable(true);
                builder.setConfirmTextRes(R.string.got_it);
                // got_privilege is formatted with the privilege name first and the duration
                // second.
                builder.setTitle(String.format(context2.getResources().getString(R.string.got_privilege), msg, time));
                builder.create().show();
            }
        }
    };

    /**
     * Shared end point for both sources. The callback runs first, then the Manis cache for
     * uniqueId is removed so the preload below sees no valid cache and fetches a fresh ad.
     */
    public void onAdFinished(Activity activity, boolean isRewardValid, String uniqueId) {
        Logger2.info("此次激励视频播放有效性：%1s", isRewardValid);
        if (rewardCallback != null) {
            rewardCallback.onReward(isRewardValid);
        }
        if (uniqueId != null && rewardCache.containsKey(uniqueId)) {
            Logger2.info("清除 %1s 激励广告缓存", uniqueId);
            rewardCache.remove(uniqueId);
        }
        preloadReward(bookId, activity, uniqueId);
    }

    /**
     * The ad tag comes from the currentAdName field: "AT" for Dark, "CSJ" for Manis and empty for
     * anything else.
     */
    public void reportEvent(String name, String page, String module, String subModule, String itemId, String rank, PageRecorder pageRecorder) {
        String adTag = "";
        switch (currentAdName) {
            case "Dark":
                adTag = "AT";
                break;
            case "Manis":
                adTag = "CSJ";
                break;
            default:
                break;
        }
        com.bytedance.read.report.EventReporter.report(name, new PageRecorder(page, module, subModule, pageRecorder)
                .addParam("parent_type", "inspire")
                .addParam("parent_id", bookId)
                .addParam("type", entryType)
                .addParam("string", adTag)
                .addParam("item_id", itemId)
                .addParam("rank", rank));
    }

    /**
     * Same report as reportEvent but filled from the stored extraModel; it does nothing until
     * showInspireAd has supplied one.
     */
    public void reportChapterEvent(String name, String page, String module, String subModule) {
        if (extraModel == null) {
            return;
        }
        String adTag = "";
        switch (currentAdName) {
            case "Dark":
                adTag = "AT";
                break;
            case "Manis":
                adTag = "CSJ";
                break;
            default:
                break;
        }
        com.bytedance.read.report.EventReporter.report(name, new PageRecorder(page, module, subModule, extraModel.pageRecorder)
                .addParam("parent_type", "inspire")
                .addParam("parent_id", bookId)
                .addParam("type", entryType)
                .addParam("string", adTag)
                .addParam("item_id", extraModel.chapterId)
                .addParam("rank", extraModel.chapterIndex));
    }

    /**
     * Never returns null, so the value can be compared directly.
     */
    public String getCurrentAdName() {
        return this.currentAdName == null ? "" : this.currentAdName;
    }

    /**
     * An empty key is skipped; the stored time is what isCacheValid compares against darkValidTime
     * for Dark.
     */
    public void putCacheTime(String key, long time) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        this.cacheTimes.put(key, time);
    }

    @NotNull
    public int getTtsFreeMinutes() {
        VideoPrivilegeModel model = ReadingSettings.getVideoPrivilegeConfig();
        return model == null ? 0 : model.getFreeTtsTime();
    }

    @NotNull
    public int getDarkFreeMinutes() {
        VideoPrivilegeModel model = ReadingSettings.getVideoPrivilegeConfig();
        return model == null ? 0 : model.getFreeAdTime();
    }

    /**
     * Sent as a "show" event on the reader/ad/counter page, with the activity's parent page
     * attached.
     */
    public void reportCounter(String type, int demandCount, int successCount, Activity activity) {
        PageRecorder recorder = new PageRecorder("reader", "ad", "counter", com.bytedance.read.report.ReportHelper.getParentPage((Object) activity));
        recorder.addParam("type", type);
        // successCount goes into "rank" and demandCount into "string".
        recorder.addParam("rank", successCount);
        recorder.addParam("string", demandCount);
        recorder.addParam("parent_type", "inspire");
        com.bytedance.read.report.EventReporter.report("show", recorder);
    }

    /**
     * Returns "" rather than null when no book has been recorded.
     */
    public String getBookId() {
        return bookId == null ? "" : bookId;
    }
}
