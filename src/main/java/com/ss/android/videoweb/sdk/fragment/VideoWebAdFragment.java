/*
 * Plays a landing-page video on a black full-screen root, attaches a sliding web panel and reports
 * playback events to an ad event logger. onCreateView builds the root layout, the video view and
 * its controller. onViewCreated then reads the shared config from VideoWebSdkHolder, creates the
 * panel and starts playback, and onResume shows the panel. onViewCreated depends on the fields
 * that onCreateView sets, so it must run after it. The anonymous PlaybackCallback keeps the latest
 * position and length from progress updates and uses them for the play_over and play_break events.
 */
package com.ss.android.videoweb.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ss.android.videoweb.sdk.VideoWebConfig;
import com.ss.android.videoweb.sdk.player.PlaybackCallback;
import com.ss.android.videoweb.sdk.player.VideoControlView;
import com.ss.android.videoweb.sdk.player.VideoController;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoWebAdFragment extends android.support.v4.app.Fragment
        implements View.OnTouchListener {

    /**
     * Cached in onCreateView and used as the context for every logged event and for finishing in
     * handleBackPressed.
     */
    private Activity activity;

    private VideoController videoController;
    private VideoWebConfig videoWebConfig;
    private VideoControlView videoView;
    /**
     * Set by the first onPrepared, so one fragment instance logs at most one play or auto_play
     * event.
     */
    private boolean hasReportedPlay;
    /**
     * Null until onViewCreated creates it, which is why onConfigurationChanged checks it first.
     */
    private SlidingWebPanel landscapeHelper;
    private RelativeLayout rootLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        rootLayout = new RelativeLayout(activity);
        rootLayout.setBackgroundColor(Color.parseColor("#000000"));
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        videoView = new VideoControlView(activity);

        videoController = new VideoController(videoView);
        // The callback is attached before onViewCreated calls playUrl, so prepare and progress
        // events from the first playback reach it.
        videoController.setPlaybackCallback(playListener);
        // Full width, with height left to the video view, which gets its dimensions in
        // onViewCreated.
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        rootLayout.addView(videoView, videoParams);
        return rootLayout;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The config is read from the process-wide holder, so it must be set there before this
        // fragment's view is created.
        videoWebConfig = VideoWebSdkHolder.getInstance().getConfig();

        // onTouch always returns true, so touches that no child handles stop at this fragment's
        // root.
        view.setOnTouchListener(this);
        landscapeHelper = new SlidingWebPanel(this, rootLayout, videoWebConfig.getAdId(),
                videoWebConfig.getLogExtra(), videoWebConfig.getWebUrl(), false);
        // Video dimensions come from the config and are applied before playback starts; mute is
        // applied just after playUrl.
        videoView.setVideoSize(videoWebConfig.getVideoWidth(), videoWebConfig.getVideoHeight());
        videoController.playUrl(videoWebConfig.getVideoUrl(), false);
        videoController.setMuted(videoWebConfig.isMuted());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the panel on every resume, passing the video view's current height.
        landscapeHelper.show(videoView.getVideoHeight());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the controller is not locked, teardown is logged as a play_break with code 0; the
        // empty message means no errorMsg key is written. The SDK is told the page is gone, and
        // the controller is released last.
        if (!videoController.isLocked()) {
            playListener.onError(0, "");
        }
        VideoWebSdkHolder.getInstance().getSdk().onPageDestroyed();
        videoController.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (landscapeHelper != null) {
            landscapeHelper.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 消费所有触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * 处理返回事件
     *
     * @return true 表示Activity需要拦截返回事件，false 表示Activity不需要拦截，用户正常返回
     */
    public boolean handleBackPressed() {
        // In full screen the back press is consumed by returning true and nothing closes.
        if (videoController != null && videoController.isFullScreen()) {
            return true;
        }
        // Both remaining paths return false, but when the panel cannot close, the activity is also
        // finished here.
        if (landscapeHelper.canClose()) {
            return false;
        } else {
            activity.finish();
            return false;
        }
    }

    /**
     * 获取视频组件控制类。
     * @return 视频组件控制类
     */
    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * 关闭 Activity。
     */
    public void finishActivity() {
        getActivity().finish();
    }

    private PlaybackCallback playListener = new PlaybackCallback() {
        // duration holds the last reported position, not the total; videoLength holds the total
        // from the same update.
        private int duration;
        private int videoLength;

        @Override
        public void onProgressUpdate(int curPos, int videoLen) {
            duration = curPos;
            videoLength = videoLen;
        }

        @Override
        public void onPrepared(boolean autoPlay) {
            if (hasReportedPlay) {
                return;
            }
            hasReportedPlay = true;
            // The play event is sent only when a logger has been set; the flag above is set either
            // way.
            if (VideoWebSdkHolder.getInstance().getEventLogger() != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("refer", "video");
                    json.put("log_extra", videoWebConfig.getLogExtra());
                    json.put("is_ad_event", 1);
                } catch (JSONException e) {
                    // ignore
                }
                // autoPlay true gives label auto_play, otherwise play.
                String label = autoPlay ? "auto_play" : "play";
                VideoWebSdkHolder.getInstance().getEventLogger().onEvent(
                        activity,
                        "landing_ad",
                        label,
                        videoWebConfig.getAdId(), 0, json);
            }
        }

        @Override
        public void onComplete() {
            JSONObject json = new JSONObject();
            try {
                json.put("refer", "video");
                json.put("duration", duration);
                json.put("video_length", videoLength);
                // Percent of the video watched, for example position 15000 of length 60000 gives
                // 25. If length is 0, the division gives NaN or Infinity, which the int cast turns
                // into 0 or Integer.MAX_VALUE.
                json.put("percent", (int) (duration * 1.0 / videoLength * 100));
                json.put("log_extra", videoWebConfig.getLogExtra());
                json.put("is_ad_event", 1);
            } catch (JSONException e) {
                // ignore
            }
            VideoWebSdkHolder.getInstance().getEventLogger().onEvent(activity,
                    "landing_ad",
                    "play_over",
                    videoWebConfig.getAdId(),
                    0, json);
            // After play_over is logged, the panel is told to leave.
            landscapeHelper.onLeave();
        }

        @Override
        public void onPause() {
            JSONObject json = new JSONObject();
            try {
                json.put("refer", "video");
                json.put("log_extra", videoWebConfig.getLogExtra());
                json.put("is_ad_event", 1);
            } catch (JSONException e) {
                // ignore
            }
            VideoWebSdkHolder.getInstance().getEventLogger().onEvent(activity,
                    "landing_ad",
                    "play_pause",
                    videoWebConfig.getAdId(),
                    0, json);
        }

        @Override
        public void onResume() {
            JSONObject json = new JSONObject();
            try {
                json.put("refer", "video");
                json.put("log_extra", videoWebConfig.getLogExtra());
                json.put("is_ad_event", 1);
            } catch (JSONException e) {
                // ignore
            }
            VideoWebSdkHolder.getInstance().getEventLogger().onEvent(activity,
                    "landing_ad",
                    "play_continue",
                    videoWebConfig.getAdId(),
                    0, json);
        }

        @Override
        public void onError(int code, String msg) {
            JSONObject json = new JSONObject();
            try {
                json.put("refer", "video");
                json.put("duration", duration);
                json.put("video_length", videoLength);
                json.put("percent", (int) (duration * 1.0 / videoLength * 100));
                json.put("log_extra", videoWebConfig.getLogExtra());
                json.put("is_ad_event", 1);
                JSONObject errorJson = new JSONObject();
                errorJson.put("errorCode", code);
                // errorMsg is added only for a non-empty message, so the teardown call from
                // onDestroy carries only errorCode 0.
                if (!TextUtils.isEmpty(msg)) {
                    errorJson.put("errorMsg", msg);
                }
                // Error details are nested under ad_extra_data, not placed beside the progress
                // fields.
                json.put("ad_extra_data", errorJson);
            } catch (JSONException e) {
                // ignore
            }
            VideoWebSdkHolder.getInstance().getEventLogger().onEvent(activity,
                    "landing_ad",
                    "play_break",
                    videoWebConfig.getAdId(),
                    0, json);
        }

        @Override
        public void onReplay() {
            JSONObject json = new JSONObject();
            try {
                json.put("refer", "video");
                json.put("log_extra", videoWebConfig.getLogExtra());
                json.put("is_ad_event", 1);
            } catch (JSONException e) {
                // ignore
            }
            VideoWebSdkHolder.getInstance().getEventLogger().onEvent(activity,
                    "landing_ad",
                    "replay",
                    videoWebConfig.getAdId(),
                    0, json);
        }
    };
}
