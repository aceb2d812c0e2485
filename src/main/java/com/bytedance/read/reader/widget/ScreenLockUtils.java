package com.bytedance.read.reader.widget;

import java.util.Arrays;
import java.util.List;

/**
 * The reader's keep-screen-on choices, in seconds: 0 follows the system timeout, -1 never lets the
 * screen lock.
 */
public class ScreenLockUtils {
    private static final int[] LOCK_TIMES = {0, 60, 300, 600, 1800, -1};
    private static final List<String> LOCK_TIME_OPTIONS = Arrays.asList("跟随系统", "1分钟", "5分钟", "10分钟", "30分钟", "永不锁屏");

    public static List<String> getLockTimeOptions() {
        return LOCK_TIME_OPTIONS;
    }

    /**
     * A value that is no option shows as the system default.
     */
    public static String formatLockTime(int seconds) {
        for (int i = 0; i < LOCK_TIMES.length; i++) {
            if (LOCK_TIMES[i] == seconds) {
                return LOCK_TIME_OPTIONS.get(i);
            }
        }
        return LOCK_TIME_OPTIONS.get(0);
    }

    public static int getLockTimeIndex(String option) {
        return Math.max(0, LOCK_TIME_OPTIONS.indexOf(option));
    }

    public static int parseLockTime(String option) {
        return LOCK_TIMES[getLockTimeIndex(option)];
    }

    /**
     * The value reported for a lock time: minutes, or 0 (system) and -1 (never) as they are.
     */
    public static int getLockTimeValue(int seconds) {
        return seconds > 0 ? seconds / 60 : seconds;
    }
}
