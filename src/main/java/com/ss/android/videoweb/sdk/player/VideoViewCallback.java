/*
 * Carries surface lifecycle, play, seek, scroll-gesture and completion events from the player
 * views, and answers queries about the playing and locked states. VideoControlView calls it from
 * its buttons, seek bar and gesture controller.
 */
package com.ss.android.videoweb.sdk.player;

import android.graphics.SurfaceTexture;

public interface VideoViewCallback {
    void onSurfaceAvailable(SurfaceTexture st, int width, int height);

    boolean onSurfaceDestroyed(SurfaceTexture st);

    void onPlayStarted();

    void onScroll(GestureController gestureController, float oldX, boolean isSeek);

    void onScrollAdjust(GestureController gestureController, float x, boolean isSeek, int distance);

    void onScrollEnd(GestureController gestureController, float x, boolean isSeek, int distance);

    boolean isPlaying();

    void onSeek(int position);

    boolean isLocked();

    void onPlayCompleted();
}
