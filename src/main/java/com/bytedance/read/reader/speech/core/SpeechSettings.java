/*
 * Singleton holding the listening timer and playback speed for speech reading. The timer has three
 * states. Off is 0. Finish-this-chapter is -1: it only records the chapter's remaining time and
 * leaves the stop to SpeechDataManager.onCompletion. Countdown is -2 and is backed by a
 * CountDownTimer that pauses playback when it expires. Speed is an index into SPEED_VALUES held in
 * memory, while the last speaker code persists in SharedPreferences.
 */
package com.bytedance.read.reader.speech.core;

import android.content.SharedPreferences;
import android.os.CountDownTimer;

import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.reader.speech.dialog.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class SpeechSettings {
    private SpeechSettings() {
    }

    public static SpeechSettings getInstance() {
        return InstanceHolder.instance;
    }

    private interface InstanceHolder {
        SpeechSettings instance = new SpeechSettings();
    }

    // 0：关闭定时，-1：听完本章
    private static final int[] TIMER_MINUTES = new int[]{
            0,
            -1,
            15,
            30,
            60,
            90
    };

    /**
     * Speed in hundredths, where 100 is normal speed and matches the default index 2.
     */
    private static final int[] SPEED_VALUES = new int[]{
            50, 75, 100, 125, 150
    };

    /**
     * Icons of the speeds, in the order of SPEED_VALUES.
     */
    public static final int[] SPEED_ICONS = new int[]{
            R.drawable.audio_speed_50, R.drawable.audio_speed_75, R.drawable.audio_speed_100,
            R.drawable.audio_speed_125, R.drawable.audio_speed_150
    };

    private int timerIndex = 0;

    /**
     * 0：关闭定时，-1：听完本章，-2：倒计时
     */
    private int timerState = 0;
    /**
     * -1 after resetTimer and 0 after clearTimerState; while counting down it holds the last
     * ticked value.
     */
    private long remainingMillis = -1;
    private CountDownTimer countDownTimer;
    private final List<TimerListener> timerListeners = new ArrayList<>();

    /**
     * 默认1.0倍速
     */
    private int speedIndex = 2;

    /**
     * 听完本章定时结束后置位，下一章准备完成时暂停播放
     */
    private boolean autoPlayNext = false;

    /**
     * 定时器时长的索引
     */
    public int getTimerIndex() {
        return timerIndex;
    }

    public void setTimerIndex(int index) {
        // An out-of-range index falls back to 0, which turns the timer off.
        if (index < 0 || index >= TIMER_MINUTES.length) {
            index = 0;
        }
        this.timerIndex = index;
    }

    /**
     * Builds one option per TIMER_MINUTES entry, whose value is the minutes and whose label is
     * 听完本章, 关闭定时 or, for example, 15分钟. The builder is emptied after each item, and the entry at
     * timerIndex is marked selected.
     */
    public List<ChoiceItem<Integer>> buildTimerOptions() {
        List<ChoiceItem<Integer>> list = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < TIMER_MINUTES.length; i++) {
            int minutes = TIMER_MINUTES[i];
            if (minutes == -1) {
                stringBuilder.append("听完本章");
            } else if (minutes == 0) {
                stringBuilder.append("关闭定时");
            } else {
                stringBuilder.append(minutes);
                stringBuilder.append("分钟");
            }
            boolean selected = i == timerIndex;
            ChoiceItem<Integer> item = new ChoiceItem<>(stringBuilder.toString(), selected, minutes);
            list.add(item);
            stringBuilder.delete(0, stringBuilder.length());
        }
        return list;
    }

    public void resetTimer() {
        timerIndex = 0;
        timerState = 0;
        remainingMillis = -1;
    }

    /**
     * cancelTimer runs first and clears the state, then the state is set from min. For -1 the
     * remaining time is computed once as duration minus position, for example 300000 - 120000 =
     * 180000, and a single tick is sent with no countdown. For 15 it counts down 15 * 60 * 1000 =
     * 900000 ms.
     */
    public void startTimer(int min) {
        cancelTimer();
        if (min == -1) {
            timerState = -1;
        } else if (min == 0) {
            timerState = 0;
        } else {
            timerState = -2;
        }
        if (min == -1) {
            remainingMillis = SpeechDataManager.getInstance().getDuration() - SpeechDataManager.getInstance().getPosition();
            notifyTick(remainingMillis);
        } else if (min == 0) {
            cancelTimer();
        } else {
            remainingMillis = min * 60 * 1000;
            startCountDown();
        }
    }

    private void cancelTimer() {
        // The cancel is wrapped in try, and the state is cleared whether or not a timer existed.
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        clearTimerState();
    }

    /**
     * Listeners fire before the reset. After resetTimer and then clearTimerState, timerIndex is 0
     * and remainingMillis ends at 0.
     */
    private void onTimerFinished() {
        for (TimerListener timerListener : timerListeners) {
            timerListener.onFinish();
        }
        resetTimer();
        clearTimerState();
    }

    private void notifyTick(long remainingMillis) {
        for (TimerListener timerListener : timerListeners) {
            timerListener.onTick(remainingMillis);
        }
    }

    public void startCountDown() {
        // Uses remainingMillis as the total and ticks every 500 ms; startTimer sets that total
        // before calling this.
        countDownTimer = new CountDownTimer(remainingMillis, 500L) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                notifyTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Playback is paused before listeners hear onFinish.
                SpeechDataManager.getInstance().pause();
                onTimerFinished();
            }
        };
        countDownTimer.start();
    }

    public void clearTimerState() {
        timerState = 0;
        remainingMillis = 0;
    }

    public void addTimerListener(TimerListener timerListener) {
        timerListeners.add(timerListener);
    }

    public void removeTimerListener(TimerListener timerListener) {
        timerListeners.remove(timerListener);
    }

    public int getTimerState() {
        return timerState;
    }

    public boolean isAutoPlayNext() {
        return autoPlayNext;
    }

    public void setAutoPlayNext(boolean autoPlayNext) {
        this.autoPlayNext = autoPlayNext;
    }

    /**
     * 获取倍速的索引
     */
    public int getSpeedIndex() {
        return speedIndex;
    }

    public int getSpeedValue() {
        return SPEED_VALUES[speedIndex];
    }

    public void setSpeedIndex(int index) {
        // An out-of-range index falls back to index 0, which is speed 50 rather than the default
        // index 2.
        if (index < 0 || index >= SPEED_VALUES.length) {
            index = 0;
        }
        this.speedIndex = index;
    }

    public String getLastSpeaker() {
        return getPrefs().getString("key.last.speaker", "");
    }

    public void setLastSpeaker(String code) {
        // commit writes synchronously and blocks until the preference is stored.
        getPrefs().edit().putString("key.last.speaker", code).commit();
    }

    private static SharedPreferences getPrefs() {
        return LocalStorage.getSharedPreferences(AppUtils.getApplication(), "SpeechSettings");
    }

    public boolean isFeatureEnabled() {
        return true;
    }

    public int getMaxCacheSize() {
        // 500 * 1024 * 1024 = 524288000 bytes, which fits in an int.
        return 500 * 1024 * 1024;
    }

    public int getCacheCount() {
        return 1000;
    }

    public boolean isCacheEnabled() {
        return true;
    }

    public interface TimerListener {
        void onTick(long remainingMillis);

        void onFinish();
    }
}
