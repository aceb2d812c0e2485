/*
 * Plays a muted video ad for the front-chapter slot through the video web SDK and reports playback
 * events. The constructor turns the AdModel's video info into a VideoWebConfig. getOrCreateView
 * then builds the control view, its controller and a playback listener, and it must run before
 * playVideo or stopVideo, which dereference those objects. The listener keeps the latest progress
 * and sends each playback event, with the ad id and log extra, through the SDK's event logger when
 * one is set.
 */
package com.bytedance.read.reader.ad.front;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.read.R;
import com.bytedance.read.ad.dark.model.AdModel;
import com.bytedance.read.base.log.Logger2;
import com.ss.android.videoweb.sdk.VideoWebConfig;
import com.ss.android.videoweb.sdk.fragment.VideoWebSdkHolder;
import com.ss.android.videoweb.sdk.player.PlaybackCallback;
import com.ss.android.videoweb.sdk.player.VideoControlView;
import com.ss.android.videoweb.sdk.player.VideoController;

import org.json.JSONObject;

/**
 * 章前广告 视频广告
 */
public class FrontChapterVideoAd {

    private final VideoWebConfig videoSdkConfig;
    private final AdModel adModel;

    private VideoControlView videoWebView;
    private VideoController playerController;
    private PlaybackCallback playbackListener;

    /**
     * Rejects a model without video info. A non-positive width or height falls back to 345 by 194
     * px, and playback is configured muted.
     */
    public FrontChapterVideoAd(@NonNull AdModel adModel) {
        if (adModel.getVideoInfo() == null) {
            throw new IllegalArgumentException(" videoInfo is null -> model = " + adModel);
        }
        this.adModel = adModel;
        int videoWidthPx = adModel.getVideoInfo().getWidth() <= 0 ? 345 : adModel.getVideoInfo().getWidth();
        int videoHeightPx = adModel.getVideoInfo().getHeight() <= 0 ? 194 : adModel.getVideoInfo().getHeight();
        videoSdkConfig = new VideoWebConfig(adModel.getId(), adModel.getLogExtra(), adModel.getWebTitle(),
                adModel.getVideoInfo().getVideoId(), videoWidthPx, videoHeightPx);
        videoSdkConfig.setMuted(true);
    }

    /**
     * The view is built on the first call only; later calls return the same view whatever activity
     * is passed.
     */
    public View getOrCreateView(Activity activity) {
        if (videoWebView == null) {
            createVideoView(activity);
        }
        return videoWebView;
    }

    /**
     * Starts the configured URL and applies the mute flag. If the player is not yet playing, a
     * check 100 ms later forces a relayout of the control view so a surface that was not created
     * gets another layout pass.
     */
    public void playVideo() {
        playerController.playUrl(videoSdkConfig.getVideoUrl(), false);
        playerController.setMuted(videoSdkConfig.isMuted());
        videoWebView.showControls();

        if (playerController.isPlayingState()) {
            Logger2.info("视频已经在播放了");
        } else {
            videoWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerController.isPlayingState()){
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

    /**
     * A playback that has not stopped is reported as an interruption, play_break with error code 0
     * and no message, before the controller is released.
     */
    public void stopVideo() {
        if (!playerController.isStoppedState()){
            playbackListener.onError(0, "");
        }
        playerController.release();
    }

    /**
     * View, controller and listener are created together, so after the first call all three are
     * set.
     */
    private void createVideoView(Activity activity) {
        if (videoWebView != null) {
            return;
        }
        videoWebView = new VideoControlView(activity);
        playerController = new VideoController(videoWebView);
        playbackListener = new VideoEventListener();
        playerController.setPlaybackCallback(playbackListener);
        hideFullScreenButton(videoWebView);
    }

    /**
     * INVISIBLE hides the full-screen button but keeps its space, and disabling it also blocks
     * clicks.
     */
    private void hideFullScreenButton(VideoControlView controllerView) {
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
     * This is the activity passed to getOrCreateView.
     */
    private Context getContext() {
        return videoWebView.getContext();
    }

    /**
     * One listener per ad; its fields hold the last progress values, which the completion and
     * interruption reports use.
     */
    private class VideoEventListener implements PlaybackCallback {
        /**
         * 已播放时长
         */
        private int playedDuration;
        private int videoLength;
        private boolean playStartReported;

        // 播放进度
        @Override
        public void onProgressUpdate(int played, int length) {
            playedDuration = played;
            videoLength = length;
        }

        // 开始播放，只上报一次
        @Override
        public void onPrepared(boolean autoPlay) {
            if (playStartReported) {
                return;
            }
            playStartReported = true;

            // With no event logger the flag is still set, so the start is never reported for this
            // ad even if a logger appears later.
            if (VideoWebSdkHolder.getInstance().getEventLogger() != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("refer", "video");
                    jsonObject.put("log_extra", adModel.getLogExtra());
                    jsonObject.put("is_ad_event", 1);
                } catch (Exception e) {
                    Logger2.error("json 操作发生异常 ->" + e);
                }
                // A true autoPlay argument reports auto_play, false reports play.
                String type = autoPlay ? "auto_play" : "play";
                reportEvent(getContext(), type,
                        videoSdkConfig.getAdId(), 0, jsonObject);
            }
        }

        // 播放完成
        @Override
        public void onComplete() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", "video");
                jsonObject.put("duration", playedDuration);
                jsonObject.put("video_length", videoLength);
                // Percent uses floating division, e.g. 15 of 60 played gives 0.25 * 100 = 25.
                jsonObject.put("percent", (int) (playedDuration * 1.0 / videoLength * 100));
                jsonObject.put("log_extra", videoSdkConfig.getLogExtra());
                jsonObject.put("is_ad_event", 1);
            } catch (Exception e) {
                Logger2.error("json 操作发生异常 ->" + e);
            }
            reportEvent(getContext(), "play_over",
                    videoSdkConfig.getAdId(), 0, jsonObject);
        }

        // 暂停
        @Override
        public void onPause() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", "video");
                jsonObject.put("log_extra", videoSdkConfig.getLogExtra());
                jsonObject.put("is_ad_event", 1);
            } catch (Exception e) {
                Logger2.error("json 操作发生异常 ->" + e);
            }
            reportEvent(getContext(), "play_pause",
                    videoSdkConfig.getAdId(), 0, jsonObject);
        }

        // 继续播放
        @Override
        public void onResume() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", "video");
                jsonObject.put("log_extra", videoSdkConfig.getLogExtra());
                jsonObject.put("is_ad_event", 1);
            } catch (Exception e) {
                Logger2.error("json 操作发生异常 ->" + e);
            }
            reportEvent(getContext(), "play_continue",
                    videoSdkConfig.getAdId(), 0, jsonObject);
        }

        // 播放中断
        @Override
        public void onError(int errorCode, String s) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", "video");
                jsonObject.put("duration", playedDuration);
                jsonObject.put("video_length", videoLength);
                jsonObject.put("percent", (int) (playedDuration * 1.0 / videoLength * 100));
                jsonObject.put("log_extra", videoSdkConfig.getLogExtra());
                jsonObject.put("is_ad_event", 1);

                // Error details are nested under ad_extra_data. errorMsg is added only for a
                // non-empty message, so the report from stopVideo carries just errorCode 0.
                JSONObject newLog = new JSONObject();
                newLog.put("errorCode", errorCode);
                if (!TextUtils.isEmpty(s)) {
                    newLog.put("errorMsg", s);
                }
                jsonObject.put("ad_extra_data", newLog);
            } catch (Exception e) {
                Logger2.error("json 操作发生异常 ->" + e);
            }
            reportEvent(getContext(), "play_break",
                    videoSdkConfig.getAdId(), 0, jsonObject);
        }

        // 重播
        @Override
        public void onReplay() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("refer", "video");
                jsonObject.put("log_extra", videoSdkConfig.getLogExtra());
                jsonObject.put("is_ad_event", 1);
            } catch (Exception e) {
                Logger2.error("json 操作发生异常 ->" + e);
            }
            reportEvent(getContext(), "replay",
                    videoSdkConfig.getAdId(), 0, jsonObject);
        }

        /**
         * Every event is sent under the novel_ad tag, and all callers pass extraLong 0. Without a
         * logger, the event is dropped.
         */
        private void reportEvent(Context context, String action, long id,
                                 long extraLong, JSONObject extraJson) {
            if (VideoWebSdkHolder.getInstance().getEventLogger() != null) {
                VideoWebSdkHolder.getInstance().getEventLogger()
                        .onEvent(context, "novel_ad", action, id, extraLong, extraJson);
            }
        }
    }

}
