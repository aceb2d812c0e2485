package com.ss.android.videoweb.sdk.player;

import android.content.Context;
import android.view.Surface;

/**
 * Surface-backed player view; progress values are in milliseconds.
 */
public interface VideoPlayerView {
    Context getApplicationContext();

    void setVideoViewCallback(VideoViewCallback videoViewCallback);

    void updateProgress(int currentMs, int totalMs);

    Surface getSurface();

    void reset();

    void showReplay();

    boolean onBackPressed();

    void setSurfaceViewVisibility(int visibility);

    void setFullScreen(boolean isFullScreen);

    void showControls();

    void showLoading();

    void hideLoading();

    /**
     * Active while a video plays: the screen stays on.
     */
    void setPlayerActive(boolean active);

    boolean isFullScreen();

    /**
     * The video played to its end.
     */
    void showCompleteState();
}
