package com.bytedance.read.reader.ad.front;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.read.R;
import com.bytedance.read.ad.dark.model.AdModel;
import com.bytedance.read.base.log.Logger2;
import com.ss.android.videoweb.sdk.player.f;
import com.ss.android.videoweb.sdk.player.h;
import com.ss.android.videoweb.sdk.e;

import org.json.JSONObject;

/**
 * 章前广告 视频广告
 */
public class FrontChapterVideoAd {

    private final e videoSdkConfig;
    private final AdModel adModel;

    private com.ss.android.videoweb.sdk.b.c videoWebView;
    private f playerController;
    private h playbackListener;

    public FrontChapterVideoAd(@NonNull AdModel adModel) {
        // The config cannot be built without video info, so construction fails fast.
        if (adModel.getVideoInfo() == null) {
            throw new IllegalArgumentException(" videoInfo is null -> model = " + adModel);
        }
        this.adModel = adModel;
        // Non-positive sizes fall back to 345 x 194 px, roughly 16:9.
        int videoWidthPx = adModel.getVideoInfo().getWidth() <= 0 ? 345 : adModel.getVideoInfo().getWidth();
        int videoHeightPx = adModel.getVideoInfo().getHeight() <= 0 ? 194 : adModel.getVideoInfo().getHeight();
        videoSdkConfig = new e(adModel.getId(), adModel.getLogExtra(), adModel.getWebTitle(),
                adModel.getVideoInfo().getVideoId(), videoWidthPx, videoHeightPx);
        videoSdkConfig.a(true);
    }

    public View getOrCreateView(Activity activity) {
        // The view is created once and reused on later calls, whatever activity is passed.
        if (videoWebView == null) {
            createVideoView(activity);
        }
        return videoWebView;
    }

    /**
     * Requires getOrCreateView first, because the controller and view are null until then.
     */
    public void playVideo() {
        playerController.a(videoSdkConfig.d(), false);
        playerController.a(videoSdkConfig.g());
        videoWebView.b();

        if (playerController.b()) {
            Logger2.info("视频已经在播放了");
        } else {
            // If playback has not started, check once more after 100 ms and force a layout when it
            // still hasn't.
            videoWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerController.b()){
                        Logger2.info("视频已经在播放了 delay check");
                    } else {
                        videoWebView.forceLayout();
                        videoWebView.requestLayout();
                        Logger2.info("视频surface 没有创建，强制刷新UI delay check");
                    }
                }
            }, 100);
        }
    }

    public void stopVideo() {
        // When c() is false, the listener's a(int, String) runs with code 0 and an empty message,
        // which sends play_break.
        if (!playerController.c()){
            playbackListener.a(0, "");
        }
        playerController.g();
    }

    private void createVideoView(Activity activity) {
        if (videoWebView != null) {
            return;
        }
        videoWebView = new com.ss.android.videoweb.sdk.b.c(activity);
        playerController = new f(videoWebView);
        playbackListener = new VideoEventListener();
        playerController.a(playbackListener);
        // The full-screen control is disabled and made INVISIBLE, so it keeps its layout space.
        hideFullScreenButton(videoWebView);
    }

    private void hideFullScreenButton(com.ss.android.videoweb.sdk.b.c controllerView) {
        if (controllerView == null) {
            return;
        }
        View view = controllerView.findViewById(R.id.video_web_sdk_video_full_screen);
        if (view != null) {
            view.setEnabled(false);
            view.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Valid only after createVideoView.
     */
    private Context getContext() {
        return videoWebView.getContext();
    }

    private class VideoEventListener implements h {
        /**
         * 已播放时长
         */
        private int playedDuration;
        /**
         * Kept from the latest progress callback for play_over and play_break.
         */
        private int videoLength;
        private boolean playStartReported;

        // 播放进度
        @Override
        public void a(int played, int length) {
            playedDuration = played;
            videoLength = length;
        }

        // 开始播放，只上报一次
        @Override
        public void a(boolean autoPlay) {
            // The start event goes out at most once per listener; replays are reported separately.
            if (playStartReported) {
                return;
            }
            playStartReported = true;

            if (com.ss.android.videoweb.sdk.fragment.a.a().b() != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("refer", "video");
                    jsonObject.put("log_extra", adModel.getLogExtra());
                    jsonObject.put("is_ad_event", 1);
                } catch (Exception e) {
                    Logger2.error("json 操作发生异常 ->" + e);
                }
                String type = autoPlay ? "auto_play" : "play";
                reportEvent(getContext(), type,
                        videoSdkConfig.a(), 0, jsonObject);
            }
        }

        // 播放完成
        @Override
        public void a() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", "video");
                jsonObject.put("duration", playedDuration);
                jsonObject.put("video_length", videoLength);
                // Worked in double, for example 15 of 60 gives 25.
                jsonObject.put("percent", (int) (playedDuration * 1.0 / videoLength * 100));
                jsonObject.put("log_extra", videoSdkConfig.b());
                jsonObject.put("is_ad_event", 1);
            } catch (Exception e) {
                Logger2.error("json 操作发生异常 ->" + e);
            }
            reportEvent(getContext(), "play_over",
                    videoSdkConfig.a(), 0, jsonObject);
        }

        // 暂停
        @Override
        public void b() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", "video");
                jsonObject.put("log_extra", videoSdkConfig.b());
                jsonObject.put("is_ad_event", 1);
            } catch (Exception e) {
                Logger2.error("json 操作发生异常 ->" + e);
            }
            reportEvent(getContext(), "play_pause",
                    videoSdkConfig.a(), 0, jsonObject);
        }

        // 继续播放
        @Override
        public void c() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", "video");
                jsonObject.put("log_extra", videoSdkConfig.b());
                jsonObject.put("is_ad_event", 1);
            } catch (Exception e) {
                Logger2.error("json 操作发生异常 ->" + e);
            }
            reportEvent(getContext(), "play_continue",
                    videoSdkConfig.a(), 0, jsonObject);
        }

        // 播放中断
        @Override
        public void a(int errorCode, String s) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", "video");
                jsonObject.put("duration", playedDuration);
                jsonObject.put("video_length", videoLength);
                jsonObject.put("percent", (int) (playedDuration * 1.0 / videoLength * 100));
                jsonObject.put("log_extra", videoSdkConfig.b());
                jsonObject.put("is_ad_event", 1);

                JSONObject newLog = new JSONObject();
                newLog.put("errorCode", errorCode);
                // errorCode is always included. errorMsg is added only when non-empty, and both
                // are nested under ad_extra_data.
                if (!TextUtils.isEmpty(s)) {
                    newLog.put("errorMsg", s);
                }
                jsonObject.put("ad_extra_data", newLog);
            } catch (Exception e) {
                Logger2.error("json 操作发生异常 ->" + e);
            }
            reportEvent(getContext(), "play_break",
                    videoSdkConfig.a(), 0, jsonObject);
        }

        // 重播
        @Override
        public void d() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", "video");
                jsonObject.put("log_extra", videoSdkConfig.b());
                jsonObject.put("is_ad_event", 1);
            } catch (Exception e) {
                Logger2.error("json 操作发生异常 ->" + e);
            }
            reportEvent(getContext(), "replay",
                    videoSdkConfig.a(), 0, jsonObject);
        }

        private void reportEvent(Context context, String action, long id,
                                 long extraLong, JSONObject extraJson) {
            com.ss.android.videoweb.sdk.fragment.a.a().b()
                    .a(context, "novel_ad", action, id, extraLong, extraJson);
        }
    }

}
