/*
 * Player view that owns a TextureView and a Surface wrapping its texture. It reports the texture's
 * arrival and loss to the VideoViewCallback and releases the Surface itself when the texture goes.
 * setVideoSize records the video size, which onMeasure turns into a height matching the aspect
 * ratio for whatever width it is given. Most VideoPlayerView calls here are empty or only toggle
 * the spinner, so subclasses supply real controls. Because initViews runs inside the constructor,
 * an override runs before the subclass's own field initializers.
 */
package com.ss.android.videoweb.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Player view: a TextureView whose surface is handed to the VideoViewCallback, sized to the
 * video's aspect ratio across the full width, with a loading spinner. Subclasses add controls in
 * initViews, which runs from the constructor.
 */
public class BaseVideoView extends RelativeLayout implements VideoPlayerView {
    protected VideoViewCallback videoViewCallback;
    /**
     * Height of the inline (not full-screen) view, from the width and the video's aspect ratio.
     */
    protected int portraitHeight;
    /**
     * Created in initViews, so a subclass that overrides initViews without calling super leaves it
     * null and setSurfaceViewVisibility would throw.
     */
    private TextureView textureView;
    /**
     * Non-null only between texture availability and destruction; getSurface returns null outside
     * that window.
     */
    private Surface surface;
    private ProgressBar loadingView;
    private int videoWidth;
    private int videoHeight;
    private boolean fullScreen;

    public BaseVideoView(Context context) {
        super(context);
        initViews(context);
    }

    protected void initViews(Context context) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                // The Surface is created before the callback, so a callback calling getSurface
                // already sees it.
                surface = new Surface(st);
                if (videoViewCallback != null) {
                    videoViewCallback.onSurfaceAvailable(st, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                // With no callback, true is returned, telling TextureView to release the texture.
                // With a callback, its answer decides.
                boolean release = videoViewCallback == null || videoViewCallback.onSurfaceDestroyed(st);
                // The wrapping Surface is released either way, so it never outlives its texture.
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return release;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(textureView, videoParams);

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingView, loadingParams);
        setGravity(Gravity.CENTER);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Uses the screen width, not the view's measured width, so it can differ from the height
        // onMeasure picks when the view is narrower than the screen.
        portraitHeight = getVideoHeight();
        requestLayout();
    }

    /**
     * The inline height for the screen width, 0 while the video size is unknown.
     */
    public int getVideoHeight() {
        // An unknown or invalid size yields 0 instead of dividing by zero.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return 0;
        }
        // Example: a 1080 px wide screen and a 1280x720 video give 1080*720/1280 = 607 (607.5
        // truncated). The product is computed in long so it cannot overflow int.
        return (int) ((long) getResources().getDisplayMetrics().widthPixels * videoHeight / videoWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height from the parent is left alone. Otherwise, once a size is known, the
        // height is forced from the width, and with no size known, measuring is left as usual.
        if (videoWidth > 0 && videoHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Same truncating ratio as getVideoHeight, but applied to the width the parent offers,
            // not the screen width.
            int height = (int) ((long) MeasureSpec.getSize(widthMeasureSpec) * videoHeight / videoWidth);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    @Override
    public void setVideoViewCallback(VideoViewCallback videoViewCallback) {
        this.videoViewCallback = videoViewCallback;
    }

    @Override
    public void updateProgress(int currentMs, int totalMs) {
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    /**
     * Only hides the spinner. The surface and size are kept, so a replay reuses them.
     */
    @Override
    public void reset() {
        hideLoading();
    }

    @Override
    public void showReplay() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setSurfaceViewVisibility(int visibility) {
        textureView.setVisibility(visibility);
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void showControls() {
    }

    public void hideControls() {
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setPlayerActive(boolean active) {
        // Keeps the screen awake while this view is attached and the player is active.
        setKeepScreenOn(active);
    }

    @Override
    public void showCompleteState() {
        // The spinner is hidden before showReplay, so a subclass's replay UI doesn't appear under
        // a still-spinning loader.
        hideLoading();
        showReplay();
    }
}
