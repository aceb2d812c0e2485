/*
 * Adds player controls on top of the base video view: a bottom bar with a seek bar, elapsed and
 * total time and a full-screen toggle, a centred play/pause button and a centred replay button.
 * User actions are passed to the VideoViewCallback given to setVideoViewCallback, and progress
 * arrives through updateProgress. Showing the controls posts message 51 to a WeakHandler, which
 * hides them after 3 seconds if the video is still playing. Taps on the view show or hide the
 * controls and cancel or restart that timer. Entering full screen rotates to landscape, stretches
 * the view and turns on the GestureController's gestures; exiting undoes each step.
 */
package com.ss.android.videoweb.sdk.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.videoweb.sdk.R;
import com.ss.android.videoweb.sdk.util.DimensionUtils;
import com.ss.android.videoweb.sdk.util.VideoUtils;
import com.ss.android.videoweb.sdk.util.WeakHandler;

public class VideoControlView extends BaseVideoView implements WeakHandler.MessageListener, GestureController.ControlCallback {
    private LinearLayout controlBar;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView fullScreenButton;
    /**
     * Read by the toggle button, onBackPressed and isFullScreen.
     */
    private boolean fullScreen;
    /**
     * Milliseconds derived from the seek bar's percent; sent to onSeek when a drag ends.
     */
    private int currentPosition;
    /**
     * Total length in milliseconds; stays 0 until updateProgress gets a nonzero total.
     */
    private int duration;

    private ImageView replayButton;
    /**
     * Holds this view only weakly, so a pending auto-hide message does not keep the view alive.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private GestureController progressController;

    public VideoControlView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        controlBar = (LinearLayout) inflater.inflate(R.layout.video_web_sdk_video_bottom, null);
        seekBar = (SeekBar) controlBar.findViewById(R.id.video_web_sdk_video_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar runs 0 to 100, so progress 25 with a duration of 200000 gives 50000
                // ms. Before the duration is known it is 0, so the position is always 0.
                currentPosition = (int) (progress * 1.0 / 100 * duration);
                currentTimeView.setText(VideoUtils.formatTime(currentPosition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is reported once, on release, using the position last computed during
                // the drag.
                videoViewCallback.onSeek(currentPosition);
            }
        });

        currentTimeView = (TextView) controlBar.findViewById(R.id.video_web_sdk_video_time_play);
        totalTimeView = (TextView) controlBar.findViewById(R.id.video_web_sdk_video_time_total_time);
        fullScreenButton = (ImageView) controlBar.findViewById(R.id.video_web_sdk_video_full_screen);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
            }
        });
        // The bar is 40 dp tall, full width and pinned to the bottom; -1 is RelativeLayout.TRUE.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) DimensionUtils.dpToPx(context, 40.0F));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

        // Hidden until showControls or a tap shows it.
        controlBar.setVisibility(View.GONE);
        addView(controlBar, lp);

        RelativeLayout.LayoutParams playPauseLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        playPauseLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        playPauseButton = new ImageView(context);
        playPauseButton.setImageResource(R.drawable.video_web_sdk_video_pause);
        playPauseButton.setVisibility(GONE);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoViewCallback == null) {
                    return;
                }
                // The icon is chosen from isPlaying before the callback runs: playing shows the
                // play icon, otherwise the pause icon. onPlayStarted is called in both cases.
                if (videoViewCallback.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.video_web_sdk_video_play);
                } else {
                    playPauseButton.setImageResource(R.drawable.video_web_sdk_video_pause);
                }
                videoViewCallback.onPlayStarted();
            }
        });
        addView(playPauseButton, playPauseLayoutParams);

        RelativeLayout.LayoutParams replayLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        replayLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        replayButton = new ImageView(context);
        replayButton.setVisibility(View.GONE);
        replayButton.setImageResource(R.drawable.video_web_sdk_video_replay);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoViewCallback == null) {
                    return;
                }
                // Reports completion, then hides the replay button and the controls, so
                // shouldIgnoreTouch goes back to false.
                videoViewCallback.onPlayCompleted();
                replayButton.setVisibility(View.GONE);
                reset();
            }
        });
        addView(replayButton, replayLayoutParams);

        // The controller listens to touches on this whole view; the two full-screen methods turn
        // its gestures on and off.
        progressController = new GestureController(this);
        progressController.bindTouchView(this);
    }

    private void enterFullScreen() {
        fullScreen = true;
        progressController.setGesturesEnabled(fullScreen);
        fullScreenButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.video_web_sdk_video_fullscreen_exit));
        // The view must be built with an Activity context, or this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Layout params are null while the view has no parent, and then the size is left
        // unchanged.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = LayoutParams.MATCH_PARENT;
            params.width = LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        // Passing false hides the system bars for this view.
        VideoUtils.setImmersiveMode(this, false);

    }

    private void exitFullScreen() {
        fullScreen = false;
        progressController.setGesturesEnabled(fullScreen);
        fullScreenButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.video_web_sdk_video_fullscreen_enter));
        ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        VideoUtils.setImmersiveMode(this, true);

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Restores the height kept in portraitHeight in place of MATCH_PARENT.
            params.height = portraitHeight;
            params.width = LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // 51 is the auto-hide message from scheduleAutoHide. When paused, the controls stay on
        // screen.
        if (msg.what == 51) { //auto hide controls
            if (videoViewCallback != null && videoViewCallback.isPlaying()) {
                hideControls();
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        hideControls();
    }

    @Override
    public void setVideoViewCallback(VideoViewCallback callback) {
        super.setVideoViewCallback(callback);
        progressController.setGestureListener(callback);
    }

    @Override
    public void showControls() {
        super.showControls();
        controlBar.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
        scheduleAutoHide();
    }

    /**
     * Removing any pending message first means each call restarts the 3000 ms countdown instead of
     * adding a second one.
     */
    private void scheduleAutoHide() {
        handler.removeMessages(51);
        Message message = handler.obtainMessage(51);
        handler.sendMessageDelayed(message, 3000);
    }

    @Override
    public void updateProgress(int currentMs, int totalMs) {
        // 30000 of 120000 ms gives 25. When the percent changes, setProgress also fires
        // onProgressChanged, which recomputes currentPosition from the rounded percent. The next
        // line then replaces the time text with the exact value. A totalMs of 0 makes the double
        // Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        seekBar.setProgress((int) ((currentMs * (1.0)) / totalMs * 100));
        currentTimeView.setText(VideoUtils.formatTime(currentMs));
        // The duration is set from the first nonzero totalMs. Later totals are ignored.
        if (duration == 0) {
            duration = totalMs;
            totalTimeView.setText(VideoUtils.formatTime(duration));
        }
    }

    @Override
    public void hideControls() {
        if (controlBar != null) {
            controlBar.setVisibility(GONE);
        }
        if (playPauseButton != null) {
            playPauseButton.setVisibility(GONE);
        }
    }

    @Override
    public void showReplay() {
        // While the replay button is visible, shouldIgnoreTouch returns true.
        hideControls();
        if (replayButton != null) {
            replayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only in full screen, where it leaves full screen.
        boolean handled = false;
        if (fullScreen) {
            exitFullScreen();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onTouched(View view, boolean down) {
        if (down) {
            // While locked, a press leaves the controls as they are.
            if (videoViewCallback != null && videoViewCallback.isLocked()) {
                return;
            }
            if (controlBar.getVisibility() == View.VISIBLE) {
                controlBar.setVisibility(GONE);
                playPauseButton.setVisibility(GONE);
                // The controls are already hidden, so the pending auto-hide is cancelled.
                handler.removeMessages(51);
            } else {
                controlBar.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                scheduleAutoHide();
            }
        } else {
            // A call with down false hides the controls even when locked.
            hideControls();
        }
    }

    @Override
    public void onGestureStart() {
        // Clears the overlay so it does not cover the gesture.
        if (controlBar.getVisibility() == View.VISIBLE) {
            hideControls();
        }
    }

    @Override
    public void onGestureEnd(int totalSeekPosition, boolean seekTo) {
        // When seekTo is false, the gesture ends without seeking and the progress dialog is not
        // dismissed here.
        if (seekTo) {
            progressController.dismissProgressDialog();
            if (videoViewCallback != null) {
                videoViewCallback.onSeek(totalSeekPosition);
            }
        }
    }

    @Override
    public boolean shouldIgnoreTouch() {
        // Touches are ignored while the replay button shows, so a tap cannot bring the controls up
        // over it.
        return replayButton.getVisibility() == View.VISIBLE;
    }
}
