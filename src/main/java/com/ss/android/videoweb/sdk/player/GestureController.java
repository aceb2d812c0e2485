/*
 * Turns touch events on one bound view into taps and three kinds of swipe, and shows a centred
 * dialog for each kind. Horizontal swipes seek, vertical swipes on the right half change volume,
 * and vertical swipes on the left half change brightness. bindTouchView must run first: it
 * installs the listener and supplies the context that the volume and progress dialogs are built
 * from. Each swipe step goes to the VideoViewCallback given to setGestureListener (onScroll,
 * onScrollEnd, onScrollAdjust); VideoController answers by calling adjustSeek, applyPlayerSeek or
 * adjustBrightness, which compute the new value and refresh the matching dialog. On release, the
 * listener reports the tap and the accumulated seek position through ControlCallback and hides the
 * volume and brightness dialogs.
 */
package com.ss.android.videoweb.sdk.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.videoweb.sdk.R;
import com.ss.android.videoweb.sdk.util.VideoUtils;
import com.ss.ttvideoengine.e_2;

/**
 * Keeps the state of one touch sequence in fields, so one instance serves one bound view; the
 * three dialogs are built on first show and then reused.
 */
public class GestureController {
    private Context context;
    /**
     * Created by the matching show method when null or marked dirty, and reused otherwise.
     */
    private Dialog volumeDialog, progressDialog, brightnessDialog;
    /**
     * The progress of volumeProgress and brightnessProgress doubles as the current level returned
     * by getVolumeLevel and getBrightnessLevel.
     */
    private ProgressBar volumeProgress, progressBar, brightnessProgress;
    private TextView volumeText, currentTimeText, durationText, brightnessText;
    private ImageView volumeIcon, progressIcon, brightnessIcon;
    //控制面板的回调
    private ControlCallback controlCallback;
    private VideoViewCallback gestureListener;
    private View targetView;  //参与 touch 的视图
    /**
     * Read only by seekForward and seekBackward; volume and brightness steps ignore it.
     */
    private boolean enabled = true;
    private boolean gesturesEnabled = false;  //是否开启快进快退，音量和亮度同理
    //为 true 且未开启手势时不消费触摸事件
    private boolean interceptTouches = false;
    /**
     * Set on ACTION_DOWN and cleared on release; while true, every MOVE is skipped, so a swipe
     * that starts on the border does nothing.
     */
    private boolean inEdgeArea;
    /**
     * 当前点击事件是否已被处理
     */
    private boolean tapHandled = false;
    /**
     * 提示框是否需要重新创建
     */
    private boolean volumeDialogDirty = false, progressDialogDirty = false, brightnessDialogDirty = false;
    //快进快退的步长系数
    private int maxSeekStep = 1000;
    //快进快退的滑动距离除数
    private int seekDivisor = 10;
    //当前 seek 到的位置
    private int currentSeek = 0;
    /**
     * 触摸过程中按下的坐标点
     */
    private int startPointX, startPointY;
    /**
     * 触摸过程中不断更新的坐标点
     */
    private float lastX, lastY;
    // 手势所属方向标记
    private boolean isTap = true,
            gestureDecided = false,
            isVolumeSwipe = false,
            isBrightnessSwipe = false;
    /* touchListener 触摸事件的响应主要发生在(UP)。
     * 这里需要逐一监听在移动(MOVE)过程中所产生的滑动，立刻响应。
     * */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Returns false when gestures are off and interceptTouches is set, which leaves the event
        // to the view's own handling; otherwise the listener consumes it, including in the
        // shouldIgnoreTouch branch.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Checked before any field is touched, so an ignored event leaves the previous
            // sequence's start point and flags as they were.
            if (controlCallback.shouldIgnoreTouch()) {
                return !gesturesEnabled && interceptTouches ? false : true;
            }
            final float x = event.getX();
            final float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    inEdgeArea = isInEdgeArea(event, v);
                    lastX = x;
                    lastY = y;
                    // Integer copy of the down point, used only for the 20 px tap test on release;
                    // lastX and lastY instead follow the finger once a direction is decided.
                    startPointX = (int) x;
                    startPointY = (int) y;
                    isTap = true;
                    tapHandled = false;  //刚点击视频，未消耗任何动作
                    // With gestures off and interception on, the DOWN itself is reported as a tap,
                    // and the listener then returns false for it.
                    if (controlCallback != null && interceptTouches && !gesturesEnabled) {
                        controlCallback.onTouched(v, true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //当到达一定距离，则停止响应点击坐标
                    if (event.getAction() == MotionEvent.ACTION_CANCEL
                            || Math.abs(x - startPointX) > 20 || Math.abs(y - startPointY) > 20) {
                        // Example: down at (100,100) and up at (125,105) is 25 px in x, over the
                        // 20 px limit, so the release is not a tap; a CANCEL is never a tap here.
                        isTap = false;
                    }
                    //没有开启手势就只响应点击
                    if (!gesturesEnabled && event.getAction() == MotionEvent.ACTION_UP) {
                        // With gestures off, any UP counts as a tap however far the finger moved;
                        // CANCEL keeps the value set above.
                        isTap = true;
                    }
                    // Reset so the next sequence decides its direction afresh.
                    gestureDecided = false;
                    lastX = 0;
                    lastY = 0;
                    startPointX = 0;
                    //音量、亮度提示框显示时不回调点击
                    if ((volumeDialog == null || !volumeDialog.isShowing())
                            && (brightnessDialog == null || !brightnessDialog.isShowing())) {
                        //没有手势动作
                        if (!tapHandled && controlCallback != null) {
                            // Reached only while neither the volume nor the brightness dialog is
                            // showing; the dismiss calls below come after this check, otherwise
                            // every volume or brightness swipe would also report a touch.
                            controlCallback.onTouched(v, isTap);
                        }
                    }
                    //每次抬起必须置成 false，使 target 能进入下一轮判断
                    tapHandled = false;
                    //关闭音量、亮度提示框
                    dismissVolumeDialog();
                    // The progress dialog stays up here; whether it is showing is what the next
                    // step reports.
                    dismissBrightnessDialog();
                    if (controlCallback != null) {
                        //回调当前 seek 位置及进度提示框是否显示
                        boolean progressDismiss = false;
                        // True when the progress dialog is still visible at release; passed as
                        // onGestureEnd's isPause argument.
                        if (progressDialog != null) progressDismiss = progressDialog.isShowing();
                        // currentSeek is reported as adjustSeek left it and is not reset, so a
                        // later seek swipe continues from it unless the progress dialog was
                        // dismissed in between.
                        controlCallback.onGestureEnd(currentSeek, progressDismiss);
                    }
                    inEdgeArea = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Gestures must be enabled and the sequence must not have started in the edge
                    // band.
                    if (gesturesEnabled && !inEdgeArea) {  //开启手势且手指没在边缘
                        float deltaHor = x - lastX;
                        float deltaVer = y - lastY;
                        float absX = Math.abs(deltaHor);
                        float absY = Math.abs(deltaVer);
                        // The direction is fixed once per sequence; later moves reuse it even if
                        // the finger turns.
                        if (gestureDecided) {
                            //已经有明确结果
                        } else {
                            // Until a direction is decided, lastX and lastY stay at the down
                            // point, so this tests total travel since DOWN. Example: three moves
                            // of 8 px right make 24 px on the third event, which picks seek, and
                            // that first step passes the whole 24 px.
                            if (absX > 20 || absY > 20) {  //确保能触发手势的条件
                                //快进快退仅限水平滑动
                                if (absX > absY) {
                                    isVolumeSwipe = false;
                                    isBrightnessSwipe = false;
                                } else {  //不是水平
                                    //竖直方向右侧响应音量，否则响应亮度
                                    if (targetView != null && x > targetView.getWidth() / 2) {
                                        isVolumeSwipe = true;
                                        isBrightnessSwipe = false;
                                    } else {
                                        isBrightnessSwipe = true;
                                        isVolumeSwipe = false;
                                    }
                                }
                                //得到处理结果
                                gestureDecided = true;
                            } else {
                                //滑动距离不足，暂不处理
                                return true;
                            }
                        }
                        // Called on every handled MOVE after the decision, not once per gesture.
                        if (controlCallback != null) {
                            controlCallback.onGestureStart();
                        }
                        // A positive deltaVer (finger moving down) lowers the value and a negative
                        // one raises it; zero movement on the tracked axis sends nothing.
                        if (isVolumeSwipe) {
                            if (deltaVer > 0) { //下滑
                                decreaseVolume(absY);
                            } else if (deltaVer < 0) {  //上滑
                                increaseVolume(absY);
                            }
                        } else if (isBrightnessSwipe) {
                            if (deltaVer > 0) { //下滑
                                decreaseBrightness(absY);
                            } else if (deltaVer < 0) {  //上滑
                                increaseBrightness(absY);
                            }
                        } else {
                            // A rightward move seeks forward and a leftward move seeks back, using
                            // the horizontal distance.
                            if (deltaHor > 0) {
                                //快进
                                seekForward(absX);
                            } else if (deltaHor < 0) { //快退
                                seekBackward(absX);
                            }
                        }
                        // From here on, deltas are per event, so listeners receive increments
                        // rather than totals.
                        lastX = x;
                        lastY = y;
                    }
                    break;
            }
            return !gesturesEnabled && interceptTouches ? false : true;
        }
    };

    /**
     * All three dirty flags start true, so the first show of each dialog builds it.
     */
    public GestureController(ControlCallback controlCallback) {
        this.controlCallback = controlCallback;
        this.volumeDialogDirty = true;
        this.progressDialogDirty = true;
        this.brightnessDialogDirty = true;
    }

    /**
     * 绑定手势目标，并动态绑定触摸
     */
    public void bindTouchView(View v) {
        // A null view leaves the previous binding, if any, in place.
        if (v == null) {
            return;
        }
        this.targetView = v;
        // The view's context feeds showVolumeDialog, showProgressDialog and applyPlayerSeek, and
        // adjustBrightness acts only when it is an Activity.
        this.context = this.targetView.getContext();
        v.setOnTouchListener(touchListener);
    }

    /**
     * 参与手势目标，决定音量、亮度、快进快退
     *
     * @param enable   是否开始手势
     */
    public void setGesturesEnabled(boolean enable) {
        // Read on every touch event and again by the step methods and applyPlayerSeek, so a change
        // made mid-gesture applies from the next event.
        this.gesturesEnabled = enable;
    }

    /**
     * Marks the outer 1% band of the view. Example: with width 1000, x ≤ 10 or x ≥ 990 is edge,
     * and the same rule applies to height; any action other than DOWN gives false.
     */
    private boolean isInEdgeArea(@NonNull MotionEvent event, @NonNull View bindTarget) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            final int width = bindTarget.getWidth();
            final int height = bindTarget.getHeight();
            final float x = event.getX();
            final float y = event.getY();
            if (x <= 0.01f * width || x >= 0.99f * width) {
                return true;
            }
            if (y <= 0.01f * height || y >= 0.99f * height) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 手势发生后的回调
     *
     * @param listener 快进快退、音量、亮度
     */
    public void setGestureListener(VideoViewCallback listener) {
        // Receives every swipe step; with no listener, swipes still pick a direction but change
        // nothing.
        this.gestureListener = listener;
    }

    //*******************回调接口*********************//

    private void seekBackward(float deltaX) {
        if (!enabled)
            return;
        if (gesturesEnabled) {
            if (hasGestureListener()) {
                // The distance is always positive; the boolean carries the direction, false for
                // backward.
                gestureListener.onScroll(this, deltaX, false);
            }
        }
    }

    private void seekForward(float deltaX) {
        if (!enabled)
            return;
        if (gesturesEnabled) {
            if (hasGestureListener()) {
                gestureListener.onScroll(this, deltaX, true);
            }
        }
    }

    private void increaseVolume(float deltaY) {
        if (gesturesEnabled) {
            if (hasGestureListener()) {
                // Volume steps go out through onScrollEnd with the level shown in the volume
                // dialog, or -1 before that dialog exists.
                gestureListener.onScrollEnd(this, deltaY, true, this.getVolumeLevel());
            }
        }
    }

    private void decreaseVolume(float deltaY) {
        if (gesturesEnabled) {
            if (hasGestureListener()) {
                gestureListener.onScrollEnd(this, deltaY, false, this.getVolumeLevel());
            }
        }
    }

    private void increaseBrightness(float deltaY) {
        if (gesturesEnabled) {
            if (hasGestureListener()) {
                // Brightness steps go out through onScrollAdjust with the level from the
                // brightness dialog, or -1 before it exists.
                gestureListener.onScrollAdjust(this, deltaY, true, this.getBrightnessLevel());
            }
        }
    }

    private void decreaseBrightness(float deltaY) {
        if (gesturesEnabled) {
            if (hasGestureListener()) {
                gestureListener.onScrollAdjust(this, deltaY, false, this.getBrightnessLevel());
            }
        }
    }

    //************************GESTURE*****************************//

    private boolean hasGestureListener() {
        return this.gestureListener != null;
    }

    /**
     * 获取当前播放音量
     */
    public int getVolumeLevel() {
        // -1 means the dialog has not been built; applyPlayerSeek treats any value ≤ 0 as unknown
        // and recomputes the level from mediaPlayer.
        int volume = -1;
        if (volumeProgress != null) {
            volume = volumeProgress.getProgress();
        }
        return volume;
    }

    /**
     * 获取亮度
     */
    public int getBrightnessLevel() {
        // Uses the same -1 convention; adjustBrightness then reads the window's screenBrightness
        // instead.
        int brightness = -1;
        if (brightnessProgress != null) {
            brightness = brightnessProgress.getProgress();
        }
        return brightness;
    }

    /**
     * 显示亮度的提示框
     */
    public boolean showBrightnessDialog(Context mContext, int brightness) {
        if (mContext == null) {
            return false;
        }
        if (brightnessDialog == null || brightnessDialogDirty) {
            brightnessDialogDirty = false;
            // Unlike the other two dialogs, this one is built from the context passed in, not the
            // bound view's.
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.video_web_sdk_video_brightness_dialog, null);
            brightnessProgress = (ProgressBar) view
                    .findViewById(R.id.video_web_sdk_brightness_progressbar);
            brightnessText = (TextView) view
                    .findViewById(R.id.video_web_sdk_tv_brightness);
            brightnessIcon = (ImageView) view.findViewById(R.id.video_web_sdk_brightness_image_tip);
            brightnessDialog = new Dialog(mContext, R.style.volume_dialog);
            brightnessDialog.setContentView(view);
            // Not focusable, not touch-modal and not touchable: the dialog takes no focus and
            // receives no touches, so the finger's events keep reaching the video view and the
            // swipe goes on under it.
            brightnessDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            brightnessDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            brightnessDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            brightnessDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = brightnessDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            brightnessDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (brightnessProgress != null) {
            brightnessProgress.setProgress(brightness);
        }
        if (brightnessText != null) {
            // No clamping here; adjustBrightness passes a value already limited to 0..100.
            brightnessText.setText(String.valueOf(brightness + "%"));
        }
        try {
            // Returns true only when this call moved the dialog from hidden to shown; a dialog
            // that is already visible is just updated, and an exception from show() is swallowed
            // and returns false.
            if (!brightnessDialog.isShowing()) {
                brightnessDialog.show();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 显示音量的提示框
     */
    public boolean showVolumeDialog(int volume) {
        // Needs the context from bindTouchView; before binding, it returns false and builds
        // nothing.
        if (context == null) {
            return false;
        }
        if (volumeDialog == null || volumeDialogDirty) {
            volumeDialogDirty = false;
            View view = LayoutInflater.from(context).inflate(R.layout.video_web_sdk_video_volume_dialog, null);
            volumeProgress = (ProgressBar) view.findViewById(R.id.video_web_sdk_volume_progressbar);
            volumeText = (TextView) view.findViewById(R.id.video_web_sdk_tv_volume);
            volumeIcon = (ImageView) view.findViewById(R.id.video_web_sdk_volume_image_tip);
            volumeDialog = new Dialog(context, R.style.volume_dialog);
            volumeDialog.setContentView(view);
            volumeDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            volumeDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (volumeProgress != null) {
            // The bar gets the raw value, while the text (when its view exists) and the icon use
            // it clamped to 0..100. Example: 120 sets the bar to 120 and the text to 100%.
            volumeProgress.setProgress(volume);
        }
        if (volumeText != null) {
            volume = volume > 100 ? 100 : volume;
            volume = volume < 0 ? 0 : volume;
            volumeText.setText(volume + "%");
        }
        if (volumeIcon != null) {
            // Zero after clamping, including negative input, selects the muted icon.
            if (volume > 0) {
                volumeIcon.setBackgroundResource(R.drawable.video_web_sdk_video_volume);
            } else {
                volumeIcon.setBackgroundResource(R.drawable.video_web_sdk_video_volume_close);
            }
        }
        try {
            // Same hidden-to-shown return rule as showBrightnessDialog.
            if (!volumeDialog.isShowing()) {
                volumeDialog.show();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 显示快进快退的进度
     *
     * @param isFastForward true表示快进
     * @param currentTime   当前方向下的进度
     * @param totalTime     视频总时长
     * @return true表示本次由隐藏变为显示
     */
    public boolean showProgressDialog(boolean isFastForward, long currentTime,
                                      long totalTime) {
        // A total of zero or less would divide by zero in the percent below, so nothing is shown
        // and false is returned.
        if (totalTime <= 0) {
            return false;
        }
        if (progressDialog == null || progressDialogDirty) {
            progressDialogDirty = false;
            View view = LayoutInflater.from(context).inflate(R.layout.video_web_sdk_video_progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(R.id.video_web_sdk_duration_progressbar);
            currentTimeText = (TextView) view.findViewById(R.id.video_web_sdk_tv_current);
            durationText = (TextView) view.findViewById(R.id.video_web_sdk_tv_duration);
            progressIcon = (ImageView) view.findViewById(R.id.video_web_sdk_duration_image_tip);
            progressDialog = new Dialog(context, R.style.volume_dialog);
            progressDialog.setContentView(view);
            progressDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            progressDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (progressBar != null) {
            // The multiplication is done in long before the int cast. Example: 30000 of 120000
            // gives 25.
            progressBar.setProgress((int) ((currentTime * 100) / totalTime));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(VideoUtils.formatTime(currentTime));
        }
        if (durationText != null) {
            durationText.setText(" / " + VideoUtils.formatTime(totalTime));
        }
        if (progressIcon != null) {
            if (isFastForward) {
                progressIcon.setBackgroundResource(R.drawable.video_web_sdk_video_progress_forward);
            } else {
                progressIcon.setBackgroundResource(R.drawable.video_web_sdk_video_progress_back);
            }
        }

        try {
            // A true result here is what makes adjustSeek restart its accumulator at the playback
            // position.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                return true;
            }
        } catch (Exception e) {
            // Unlike the other show methods, a failed show is printed.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 隐藏音量提示框
     */
    public boolean dismissVolumeDialog() {
        try {
            // Returns true only if it actually hid a visible dialog; the dialog object is kept for
            // reuse.
            if (volumeDialog != null && volumeDialog.isShowing()) {
                volumeDialog.dismiss();
                //已经消除
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 隐藏进度条提示框
     */
    public boolean dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 隐藏亮度调解显示框
     */
    public boolean dismissBrightnessDialog() {
        try {
            if (brightnessDialog != null && brightnessDialog.isShowing()) {
                brightnessDialog.dismiss();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 根据手势调整播放器音量，并显示音量提示框
     */
    public void applyPlayerSeek(e_2 mediaPlayer, float deltaXMove, boolean increase, int currentPercent) {
        // Needs a bound view, gestures enabled and a player; if any of these is missing, the step
        // does nothing.
        if (context == null || !gesturesEnabled || mediaPlayer == null) {
            return;
        }
        // e() is the total that the percentage is scaled against; a value of zero or less stops
        // here.
        float duration = mediaPlayer.e();
        if (duration <= 0) {
            return;
        }
        //当前百分比
        if (currentPercent <= 0) {
            // Used when no level was passed (-1 before the volume dialog exists) or the level is
            // 0: f() is truncated to int, multiplied by 100 and divided by e().
            currentPercent = (int) ((int) mediaPlayer.f() * 100 / duration);
        }
        // This local shadows the currentSeek field, so volume swipes leave the seek accumulator
        // untouched.
        int currentSeek;
        // Every 3 px is one percent. Example: level 40 and an upward 30 px step give 40 + 10 = 50;
        // with e() at 200, liveSeek is 100.
        float percentSeek = deltaXMove / 3F;
        if (increase) {  //增加
            currentSeek = (int) (currentPercent + percentSeek);
        } else {
            currentSeek = (int) (currentPercent - percentSeek);
        }
        // Not clamped; a result past 100 or below 0 is scaled and passed on as it is, and only the
        // dialog text clamps it.
        float liveSeek = (int) (currentSeek * duration / 100);
        mediaPlayer.a(liveSeek, liveSeek);
        //显示弹窗
        showVolumeDialog(currentSeek);
    }

    /**
     * 调整屏幕亮度
     *
     * @param deltaYMove 距离
     * @param increase   是否调大
     */
    public void adjustBrightness(float deltaYMove, boolean increase, int currentLevel) {
        // Brightness is set on the bound view's Activity window, so an unbound controller or a
        // non-Activity context does nothing.
        if (!(context instanceof Activity)) {
            return;
        }

        Activity mActivity = ((Activity) context);
        float percentSeek = deltaYMove / 3F;
        int geustureSeek;  //手势滑动后产生的目标亮度
        if (increase) {
            // A level of 0 or less means none was passed, so the window's screenBrightness
            // fraction is scaled to a percent. The window default is negative (no override), which
            // yields a negative percent and is replaced by 50.
            if (currentLevel <= 0) {  //未传入当前亮度时从窗口读取
                try {
                    currentLevel = (int) (mActivity.getWindow().getAttributes().screenBrightness * 100);  //系统获取的是比例，要*100
                    if (currentLevel < 0) { //此时防止系统获取取负数
                        currentLevel = 50;
                    }
                } catch (Exception e) {
                    currentLevel = 0;
                }
            }
            // Example: level 50 and an upward 15 px step give 50 + 5 = 55.
            geustureSeek = (int) (currentLevel + percentSeek);
        } else {
            if (currentLevel <= 0) {  //未传入当前亮度时从窗口读取
                try {
                    currentLevel = (int) (mActivity.getWindow().getAttributes().screenBrightness * 100);  //系统获取的是比例，要*100
                    if (currentLevel < 0) { //此时防止系统获取取负数
                        currentLevel = 50;
                    }
                } catch (Exception e) {
                    currentLevel = 0;
                }
            }
            geustureSeek = (int) (currentLevel - percentSeek);
        }
        int brightness = geustureSeek;  //目前的亮度
        // Limits the target to 0..100 before writing it and before the dialog shows it.
        if (brightness <= 0) {
            brightness = 0;
        } else if (brightness >= 100) {
            brightness = 100;
        }
        //调整亮度
        try {  //设置值
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            float floatBrightness = brightness * 1.0f;
            // Written back as a fraction, so 55 becomes 0.55f and 0 becomes 0.0f.
            lp.screenBrightness = floatBrightness / 100;
            mActivity.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
        //显示亮度弹窗
        showBrightnessDialog(context, brightness);
    }

    /**
     * 根据手势调整播放进度
     *
     * @param deltaXMove    手势滑动的距离
     * @param isFastForward 是否快进
     * @param curPosition   播放内核的进度
     * @param totalDuration 播放本身的总时长
     */
    public void adjustSeek(float deltaXMove, boolean isFastForward, int curPosition, int totalDuration) {
        // A negative position or a total of zero or less leaves currentSeek and the dialog
        // unchanged.
        if (curPosition < 0) {
            //  当前进度无效时，不能调整
            return;
        }
        if (totalDuration <= 0) {
            //  内核没有返回正确的时长时，不能调整
            return;
        }
        // Float division, then scaling. Example: 30 px gives 30 / 10 × 1000 = 3000, which is added
        // to or subtracted from the running currentSeek field.
        int seekUnit = (int) (deltaXMove / seekDivisor * maxSeekStep);
        if (isFastForward) {  //执行快进
            currentSeek = currentSeek + seekUnit;  //加上手势滑动距离
        } else {  //执行快退
            currentSeek = currentSeek - seekUnit;
        }
        //最大阈值
        if (currentSeek > totalDuration) {
            // Clamped to 0..totalDuration, so long swipes stop at either end.
            currentSeek = totalDuration;
        }
        //最低阈值
        if (currentSeek < 0) {
            currentSeek = 0;
        }
        //显示当前方向的进度，首次显示时从当前播放进度开始累计
        if (showProgressDialog(isFastForward, currentSeek, totalDuration)) {
            // When this step first brings the dialog up, the dialog shows a value stepped from the
            // old accumulator, which is then replaced by curPosition. Example: curPosition 60000
            // stores 60000, and the next 3000 step shows 63000.
            currentSeek = curPosition;
        }
    }

    /**
     * Implemented by the owner; shouldIgnoreTouch is asked first on every touch event, before any
     * state changes.
     */
    public interface ControlCallback {
        //开始手势调节时回调
        void onGestureStart();

        //按下及抬起时回调，isTap 表示是否为点击
        void onTouched(View v, boolean isTap);

        //抬起时回调当前 seek 位置及进度提示框是否显示
        void onGestureEnd(int currentSeek, boolean isPause);

        //为 true 时不处理手势
        boolean shouldIgnoreTouch();
    }
}
