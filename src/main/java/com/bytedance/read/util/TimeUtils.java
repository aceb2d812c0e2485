/*
 * Formats durations as whole days or an hours-minutes-seconds clock, and tests whether a
 * millisecond timestamp falls within the current local day.
 */
package com.bytedance.read.util;

import android.annotation.SuppressLint;

public class TimeUtils {


    @SuppressLint("DefaultLocale")
    public static String formatDuration(long time, boolean milliSeconds) {
        // Negative input counts as zero and prints "00 : 00 : 00".
        if (time <= 0) {
            time = 0;
        }
        if (milliSeconds) {
            time = time / 1000;
        }
        // A day or more shows only whole days, so 90061 seconds gives "1天"; 3725 seconds gives "01
        // : 02 : 05".
        if (time >= 3600 * 24) {
            return (time / (24 * 3600)) + "天";
        }
        int hour = (int) (time / 3600);
        int minute = (int) (time % 3600 / 60);
        int second = (int) (time % 60);
        return String.format("%02d : %02d : %02d", hour, minute, second);
    }


    public static boolean isToday(long time) {
        // Days are cut at local midnight.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        long currentDay = calendar.getTimeInMillis();
        // Adding a calendar day, not 24 hours, puts the end bound at the next local midnight.
        calendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
        long nextDay = calendar.getTimeInMillis();
        if (time >= currentDay && time < nextDay) {
            return true;
        } else {
            return false;
        }
    }
}
