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
}
