/*
 * Keeps reward-video ads per ad name in two maps: loadedAds for ads ready to play and cachedAds
 * for ads already played. init must run first, since it stores the context provider that later
 * getContext calls read and registers the network, image, download, web and event handlers with
 * the SDK. preloadAd and showRewardAd load ads into loadedAds, and playAd shows one and moves it
 * to cachedAds once its reward callback fires. restoreAd moves a cached ad back when a later load
 * fails.
 */
package com.bytedance.read.ad.exciting.video;

import android.app.Activity;
import android.content.Context;

import com.bytedance.read.R;
import com.bytedance.read.ad.dark.download.AdDownloadManager;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.app.ActivityStack;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.util.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.common.b_2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcitingVideoManager {

    /**
     * Ads ready to play, keyed by ad name; it is public and also returned by getLoadedAds, so
     * outside code can change it.
     */
    public HashMap<String, com.ss.android.excitingvideo.a.d> loadedAds = new HashMap<>();
    /**
     * Ads already played, kept so restoreAd can refill loadedAds after a failed load.
     */
    private HashMap<String, com.ss.android.excitingvideo.a.d> cachedAds = new HashMap<>();
    private b_2 contextProvider;

    /**
     * Interface fields are implicitly static final, so INSTANCE is built once, when getInstance
     * first touches the holder.
     */
    private interface SingletonHolder {
        ExcitingVideoManager INSTANCE = new ExcitingVideoManager();
    }

    public static ExcitingVideoManager getInstance() {
        return ExcitingVideoManager.SingletonHolder.INSTANCE;
    }

    private ExcitingVideoManager() {

    }

    public void init(b_2 contextProvider) {
        // Stored before the calls below because each of them reads the context through getContext.
        this.contextProvider = contextProvider;
        AdDownloadManager.init(getContext());
        initDownloader(getContext());
        Fresco.initialize(getContext());
        com.ss.android.excitingvideo.a_2.a(
                new ExcitingVideoNetwork(getContext())
                ,new ImageViewProviderFactory()
                ,new DownloadAdAction()
                ,new WebUrlHandler()
                ,new DarkAdEventTracker()
        );
    }

    public Context getContext() {
        // Returns null before init, so calls that need a context must come after it.
        return contextProvider != null ? contextProvider.a() : null;
    }

    // Installs the global downloader configuration
    private void initDownloader(Context context) {
        com.ss.android.socialbase.downloader.downloader.g.a(new com.ss.android.socialbase.downloader.downloader.h(context)
                .a(new DownloaderHttpService()));
    }

    /**
     * Changes the caller's object in place; a null object throws NullPointerException, which is
     * not caught here.
     */
    public static void putDownloadSwitch(JSONObject adExtra) {
        try {
            adExtra.put("download_lib_switch", 2);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Loads the reward video of adName ahead of a show; DarkAdPreloadListener stores it.
     */
    public void preloadAd(Activity activity, String adName) {
        DarkAdPreloadListener listener = new DarkAdPreloadListener();
        listener.adName = adName;
        listener.activity = activity;
        listener.manager = this;
        com.ss.android.excitingvideo.a_2.a("novel", adName, listener);
    }

    /**
     * With needLoad false it plays whatever loadedAds holds for adName, which is null if nothing
     * was loaded; with needLoad true it loads a fresh ad first and plays it only in the success
     * callback.
     */
    public void showRewardAd(final Activity activity,final String adName, boolean needLoad, final String source,final com.ss.android.excitingvideo.b_2 listener) {
        com.ss.android.excitingvideo.a.d ad = loadedAds.get(adName);
        if (!needLoad) {
            playAd(adName,ad,listener);
        } else {
            com.ss.android.excitingvideo.a_2.a("novel", adName, new com.ss.android.excitingvideo.b_2() {
                @Override
                public void a(int code, String msg) {
                    ToastUtils.showToast(AppUtils.getApplication().getResources().getString(R.string.video_load_fail));
                    InspireAdManager.getInstance().reportCounter("AT",1,0,activity);
                    // A failed load still triggers preloadReward for the current book id and
                    // source.
                    InspireAdManager.getInstance().preloadReward(InspireAdManager.getInstance().getBookId(),activity,source);
                }

                @Override
                public void a() {
                    com.ss.android.excitingvideo.a.d ad = com.ss.android.excitingvideo.sdk.b.a().g();
                    // putLoadedAd drops a null ad and restores the cached one instead, but playAd
                    // below still gets this ad as returned.
                    putLoadedAd(adName,ad);
                    playAd(adName,ad,listener);
                    InspireAdManager.getInstance().reportCounter("AT",1,1,activity);
                }

                @Override
                public void a(int verify, int amount, int errorCode) {

                }
            });
        }
    }

    final void putLoadedAd(String adName, com.ss.android.excitingvideo.a.d ad) {
        if (ad != null) {
            loadedAds.put(adName,ad);
        } else {
            restoreAd(adName);
        }
    }

    public void playAd(final String adName, final com.ss.android.excitingvideo.a.d ad, final com.ss.android.excitingvideo.b_2 listener) {
        // The ad is shown on the top started activity, which need not be the one that asked for
        // it; a null listener is allowed since each callback checks it.
        com.ss.android.excitingvideo.a_2.a(ActivityStack.getInstance().getTopStartedActivity(), ad, new com.ss.android.excitingvideo.b_2() {
            @Override
            public void a(int code, String msg) {
                if (listener != null) {
                    listener.a(code,msg);
                }
            }

            @Override
            public void a() {
                if (listener != null) {
                    listener.a();
                }
            }

            @Override
            public void a(int verify, int amount, int errorCode) {
                // A played ad moves from the loaded map to the cache
                if (loadedAds.get(adName) == ad) {
					loadedAds.remove(adName);
				}
                cachedAds.put(adName, ad);
                if (listener != null) {
                    listener.a(verify,amount,errorCode);
                }
            }
        });
        if (ad != null && ad != null) {
            if (ad.a()) {
                InspireAdManager.getInstance().reportChapterEvent("show","reader","ad","content");
            }
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, com.ss.android.excitingvideo.a.d> getLoadedAds() {
        return loadedAds;
    }

    // Puts a cached ad back into the loaded map unless one is already loaded under that name
    void restoreAd(String adName) {
        // Example: with loadedAds empty and cachedAds holding "x", a call for "x" moves that ad to
        // loadedAds; if loadedAds already has "x", nothing changes and the cached copy stays.
        if (loadedAds.containsKey(adName)) {
            return;
        }
        com.ss.android.excitingvideo.a.d ad = cachedAds.remove(adName);
        if (ad != null) {
            loadedAds.put(adName, ad);
        }
    }

}
