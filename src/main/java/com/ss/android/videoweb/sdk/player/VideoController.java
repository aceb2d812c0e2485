/*
 * Owns one mediaPlayer (an e_2 built in createPlayer) and connects it to a VideoPlayerView, a
 * PlaybackCallback and gesture handling. The controller registers itself on that instance as both
 * h and i and reacts to its callbacks. A state callback with 1 requests audio focus unless muted
 * and starts a 500 ms polling loop on message 101, which pushes position and duration to the
 * callback and the view. playUrl queues the start in pendingTasks when no valid surface exists,
 * and onSurfaceAvailable runs that queue. As VideoViewCallback, it toggles play and pause from the
 * view and forwards seek, volume and brightness swipes to GestureController.
 */
package com.ss.android.videoweb.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.ss.android.videoweb.sdk.util.WeakHandler;
import com.ss.ttvideoengine.d_2;
import com.ss.ttvideoengine.e_2;
import com.ss.ttvideoengine.h;
import com.ss.ttvideoengine.i;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理播放器实例、音频焦点、进度刷新以及视图与手势的回调
 */
public class VideoController implements WeakHandler.MessageListener, VideoViewCallback,
        h, i {
    /**
     * 当前播放的 video
     */
    protected e_2 mediaPlayer;
    protected VideoPlayerView videoView;
    protected Context context;
    /**
     * 当前时长
     */
    protected int duration;
    protected boolean autoPlay = true;
    /**
     * Delivers to onMessage; message 101 drives progress polling.
     */
    protected WeakHandler handler = new WeakHandler(this);
    private PlaybackCallback playbackCallback;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_GAIN:
                    //你已经得到了焦点
                    break;
                // No break: a lasting loss falls through to the transient case, and both stop a
                // playing video.
                case AudioManager.AUDIOFOCUS_LOSS:
                    //你已经失去了焦点很长时间了。 这应该是清理的信号。
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //你暂时失去了焦点
                    if (isPlayingState()) {
                        if (null != mediaPlayer) {
                            // i() and the focus release come first; pause() then checks the state
                            // again and notifies onPause.
                            mediaPlayer.i();
                            abandonAudioFocus();
                        }
                        pause();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by the surface callbacks; decides whether runWhenReady runs a task now or queues it.
     */
    private boolean surfaceAvailable = false;
    private boolean muted;
    private boolean flushing = false;
    /**
     * Starts waiting for a surface; cleared after each flush and also when the state callback
     * reports 0.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Sampled by the polling loop at most once every 5 seconds while playing.
     */
    private int lastReportPosition;
    private long lastReportTime;


    /**
     * Rejects a null view, registers as the view's callback, and keeps the application context
     * that createPlayer and audio focus use.
     */
    public VideoController(VideoPlayerView videoView) {
        if (null == videoView) {
            throw new IllegalArgumentException("IVideoView 不能为空");
        }
        this.videoView = videoView;
        this.videoView.setVideoViewCallback(this);
        this.context = this.videoView.getApplicationContext();
        com.ss.ttvideoengine.f.c.a(1, 1);
    }


    //*****************业务方法*****************//

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 101:
                if (mediaPlayer != null) {
                    // When obj is Boolean true, only positions under 500 are reported; null or
                    // false reports any position once the duration is positive.
                    boolean checkMinimumProgress = msg.obj != null && (Boolean) msg.obj;
                    int currentPosition = mediaPlayer.o();
                    // Cached in the duration field that onScroll hands to adjustSeek; until a poll
                    // stores a positive value, seek swipes are rejected.
                    duration = mediaPlayer.m();
                    if ((duration > 0) && (!checkMinimumProgress || currentPosition < 500)) {
                        notifyProgress(currentPosition, duration);
                    }
                    if (isPlayingState()) {
                        if (lastReportTime == 0) {
                            lastReportTime = System.currentTimeMillis();
                            lastReportPosition = currentPosition;
                        } else if (System.currentTimeMillis() - lastReportTime >= 5 * 1000) {
                            lastReportPosition = currentPosition;
                            lastReportTime = System.currentTimeMillis();
                        }
                    }
                }
                // Reschedules itself every 500 ms only while playing, so the loop ends on pause or
                // release; the state callback for 1 starts it again.
                if (isPlayingState()) {
                    Message newMessage = handler.obtainMessage(101);
                    handler.sendMessageDelayed(newMessage, 500);
                }
                break;
        }
    }

    private void notifyProgress(int currentPosition, int duration) {
        if (null != playbackCallback) {
            playbackCallback.onProgressUpdate(currentPosition, duration);
        }
        if (null != videoView) {
            videoView.updateProgress(currentPosition, duration);
        }
    }

    private void abandonAudioFocus() {
        //释放
        if (audioManager != null) {
            if (focusListener != null) {
                audioManager.abandonAudioFocus(focusListener);
                // Nulled after abandoning, so the next requestAudioFocus fetches the service
                // again.
                audioManager = null;
            }
        }
    }

    private void requestAudioFocus() {
        if (audioManager == null && context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    //*****************播放控制*****************//

    public void playUrl(String url, final boolean autoPlay) {
        // A null or empty URL is ignored, with no change to the view or the player.
        if (TextUtils.isEmpty(url)) return;
        this.autoPlay = autoPlay;
        if (null != videoView) {
            videoView.showLoading();
        }
        // Replaces any earlier instance, so mediaPlayer is non-null from here on.
        createPlayer();
        mediaPlayer.c(url);
        mediaPlayer.a(new UrlDataSource(url));
        mediaPlayer.a(0);
        final Surface surface = videoView.getSurface();
        // Toggles the surface view's visibility and queues the start, which onSurfaceAvailable
        // runs after attaching the surface; if surfaceAvailable is still true from before,
        // runWhenReady runs the start at once.
        if (surface == null || !surface.isValid()) {
            //surface 不可用时重新显示视图，等 surface 可用后再开始播放
            videoView.setSurfaceViewVisibility(View.GONE);
            videoView.setSurfaceViewVisibility(View.VISIBLE);
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    startPlayback(autoPlay);
                }
            });
        } else {
            mediaPlayer.a(surface);
            startPlayback(autoPlay);
        }
    }

    /**
     * The first argument 4 gets 1 or 0 from autoPlay; any exception from these calls is swallowed,
     * so a failed start reports nothing.
     */
    private void startPlayback(final boolean autoPlay) {
        try {
            if (autoPlay) {
                mediaPlayer.a(4, 1);
            } else {
                mediaPlayer.a(4, 0);
            }
            mediaPlayer.c(false);
            mediaPlayer.g();
        } catch (Exception e) {
        }
    }

    /**
     * Removes queued 101 messages to stop polling; onPause is sent even when nothing was playing.
     */
    public void pause() {
        if (mediaPlayer != null) {
            if (isPlayingState()) {
                mediaPlayer.h();
                handler.removeMessages(101);
                abandonAudioFocus();
            }
        }
        if (null != playbackCallback) {
            playbackCallback.onPause();
        }
    }

    /**
     * g() is called only from the paused state; resume does not post 101 itself.
     */
    public void resume() {
        if (mediaPlayer != null) {
            if (isPausedState()) {
                mediaPlayer.g();
            }
        }
        if (null != playbackCallback) {
            playbackCallback.onResume();
        }
    }

    /**
     * Afterwards mediaPlayer is null, so the state getters return false and a pending poll message
     * does not reschedule.
     */
    public void release() {
        abandonAudioFocus();
        if (videoView != null) {
            videoView.setPlayerActive(false);
        }
        if (mediaPlayer != null) {
            mediaPlayer.k();
            mediaPlayer = null;
        }
    }

    //*****************播放状态*****************//

    public boolean isPlayingState() {
        // These three getters read n() values 1, 2 and 0 as playing, paused and stopped; without a
        // player, all return false.
        if (mediaPlayer != null) {
            return mediaPlayer.n() == 1;
        }
        return false;
    }

    public boolean isPausedState() {
        if (mediaPlayer != null) {
            return mediaPlayer.n() == 2;
        }
        return false;
    }

    public boolean isStoppedState() {
        if (mediaPlayer != null) {
            return mediaPlayer.n() == 0;
        }
        return false;
    }

    public boolean isFullScreen() {
        if (videoView != null) {
            return videoView.isFullScreen();
        }
        return false;
    }

    //*****************业务方法*****************//

    protected void createPlayer() {
        // Calls k() on an existing instance before replacing it, then registers this object for
        // both listener types.
        if (mediaPlayer != null) {
            mediaPlayer.k();
        }
        mediaPlayer = new e_2(this.context, 0);
        mediaPlayer.a((h) this);
        mediaPlayer.a((i) this);
    }

    /**
     * 外部强制处理播放静音
     *
     * @param isMute 是否开启静音
     */
    public void setMuted(boolean isMute) {
        // Stored even without a player, so the state callback can skip audio focus for muted
        // playback.
        muted = isMute;
        if (null != mediaPlayer) {
            mediaPlayer.b(isMute);
        }
    }

    /**
     * 设置播放的回调
     */
    public void setPlaybackCallback(PlaybackCallback callback) {
        this.playbackCallback = callback;
    }




    //*****************h*****************//

    @Override
    public void a(e_2 engine) {
    }

    @Override
    public void a(e_2 engine, int playbackState) {
        if (playbackState != 3) {
            switch (playbackState) {
                case 0:
                    // Queued start tasks are dropped here, so a start queued by playUrl does not
                    // run after this state.
                    pendingTasks.clear();
                    break;
                case 1:
                    // A muted video leaves other apps' audio playing.
                    if (!muted) {
                        requestAudioFocus();
                    }
                    //开始播放后开始刷新进度
                    if (handler != null) {
                        // Starts the polling loop; onMessage keeps it going while isPlayingState
                        // holds.
                        handler.sendEmptyMessage(101);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void a(e_2 engine, int width, int height) {

    }

    @Override
    public void b(e_2 engine, int loadState) {
        // 2 shows the loading view and 1 hides it; other values are ignored.
        if (loadState == 2) {
            videoView.showLoading();
        } else if (loadState == 1) {
            videoView.hideLoading();
        }
    }

    @Override
    public void b(int status) {

    }

    @Override
    public void b(e_2 engine) {
    }


    /**
     * Reports the autoPlay field, set from the value passed to playUrl.
     */
    @Override
    public void c(e_2 engine) {
        if (videoView != null) {
            videoView.hideLoading();
        }
        if (playbackCallback != null) {
            playbackCallback.onPrepared(autoPlay);
        }
    }

    @Override
    public void d(e_2 engine) {
        if (playbackCallback != null) {
            playbackCallback.onComplete();
        }
        if (videoView != null) {
            videoView.showCompleteState();
        }
    }

    @Override
    public void c(e_2 engine, int value) {
    }

    @Override
    public void d(e_2 engine, int value) {
    }

    @Override
    public void a(com.ss.ttvideoengine.f.a error) {
        if (null != playbackCallback) {
            // Forwards error.a as the code and error.d as the description.
            playbackCallback.onError(error.a, error.d);
        }
    }

    //*****************i*****************//

    @Override
    public boolean a(com.ss.ttvideoengine.c.g videoModel) {
        return false;
    }
    //*****************IVideoViewCallback*****************//

    @Override
    public void onSurfaceAvailable(SurfaceTexture surface, int width, int height) {
        // Prefers the view's own Surface and wraps the SurfaceTexture only when the view has none.
        surfaceAvailable = true;
        Surface _surface = videoView.getSurface();
        if (_surface == null) {
            _surface = new Surface(surface);
        }
        // Without a player, the queued tasks stay pending until a later surface callback.
        if (mediaPlayer != null) {
            mediaPlayer.a(_surface);
            flushPendingTasks();
        }
    }

    @Override
    public boolean onSurfaceDestroyed(SurfaceTexture surface) {
        surfaceAvailable = false;
        return false;
    }

    @Override
    public void onPlayStarted() {
        // Toggles: pauses when playing, otherwise resumes.
        if (mediaPlayer == null) {
            return;
        }
        if (isPlayingState()) {
            pause();
        } else {
            resume();  //播放
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlayingState();
    }

    @Override
    public boolean isLocked() {
        return isStoppedState();
    }

    @Override
    public void onPlayCompleted() {
        // Calls g() with no state check, then reports onReplay.
        if (mediaPlayer != null) {
            mediaPlayer.g();
        }
        if (null != playbackCallback) {
            playbackCallback.onReplay();
        }
    }

    @Override
    public void onSeek(int progress) {
        if (mediaPlayer != null) {
            // The d_2 completion callback is empty, so the seek result is not acted on.
            mediaPlayer.a(progress, new d_2() {
                @Override
                public void b(boolean completed) {
                }
            });
        }
    }

    @Override
    public void onScroll(GestureController gestureController, float delta, boolean forward) {
        // Seek swipes count only while playing or paused; o() supplies the position adjustSeek
        // restarts from, and duration is the value cached by polling.
        if (gestureController != null && mediaPlayer != null && (isPlayingState() || isPausedState())) {
            gestureController.adjustSeek(delta, forward, mediaPlayer.o(), duration);
        }
    }

    @Override
    public void onScrollEnd(GestureController gestureController, float delta, boolean forward, int level) {
        if (gestureController != null) {
            // Volume path: level is getVolumeLevel's value, which is -1 until the volume dialog
            // exists.
            gestureController.applyPlayerSeek(mediaPlayer, delta, forward, level);
        }

    }

    @Override
    public void onScrollAdjust(GestureController gestureController, float delta, boolean forward, int level) {
        if (gestureController != null) {
            // Brightness path: level is getBrightnessLevel's value, which is -1 until that dialog
            // exists.
            gestureController.adjustBrightness(delta, forward, level);
        }
    }

    //*********************tasks***********************//

    private void flushPendingTasks() {
        // A task that reaches this method again while the list is running returns here instead of
        // running the list a second time.
        if (flushing) return;
        if (pendingTasks.isEmpty()) return;
        flushing = true;
        //复制一份，避免执行过程中列表被修改
        final List<Runnable> tasks = new ArrayList<>(pendingTasks);
        for (Runnable task : tasks) {
            task.run();
        }
        pendingTasks.clear();
        flushing = false;
    }

    //    surface 可用时立即执行，否则等 surface 可用后再执行
    public void runWhenReady(Runnable run) {
        // A null task is ignored rather than queued.
        if (null == run) return;
        if (surfaceAvailable) {
            run.run();
        } else {
            pendingTasks.add(run);
        }
    }



}
