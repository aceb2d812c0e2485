/*
 * Shortens numeric strings to counts in 万 (ten thousand) and 亿 (hundred million) units, and parses
 * strings to numbers with a caller-supplied default.
 */
package com.bytedance.read.util;

import android.text.TextUtils;

import java.util.Locale;

public class NumberUtils {

    public static String formatCount(String count) {
        try {
            long countNum = Long.parseLong(count);

            if (countNum < 10000) {
                return String.valueOf(Math.round(countNum));
            }

            // Tenths of 万 are truncated, not rounded: 23456 gives number 23 and "2.3万", 29999
            // gives "2.9万", and 50000 gives 50 and "5万".
            if (countNum < 100000) {
                long number = countNum / 1000;
                // 整数万时不显示小数，例如 1.0万 显示为 1万
                if (number % 10 == 0) {
                    return String.format(Locale.getDefault(), "%d万", number / 10);
                }
                return String.format(Locale.getDefault(), "%.1f万", (float) number / 10);
            }

            if (countNum < 100000000) {
                long number = countNum / 10000;
                // Here number is at least 10, so only 100000 to 109999 reach "10万"; 123456 gives
                // 12 and "12万".
                if (number <= 10) {
                    return "10万";
                }
                return String.format(Locale.getDefault(), "%d万", number);
            }

            // Same truncation as the 万 case: 123456789 gives 12 and "1.2亿", 100000000 gives "1亿".
            if (countNum < 1000000000) {
                long number = countNum / 10000000;
                // 整数亿时不显示小数，例如 1.0亿 显示为 1亿
                if (number % 10 == 0) {
                    return String.format(Locale.getDefault(), "%d亿", number / 10);
                }
                return String.format(Locale.getDefault(), "%.1f亿", (float) number / 10);
            }

            // From one billion upward number is at least 10; 2500000000 gives 25 and "25亿".
            long number = countNum / 100000000;
            if (number <= 10) {
                return "10亿";
            }
            return String.format(Locale.getDefault(), "%d亿", number);
        } catch (Exception e) {
            // Null or non-numeric input fails parsing and is returned unchanged.
            e.printStackTrace();
            return count;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Long.parseLong(value);
            }
        } catch (Exception e) {
            return defaultValue;
        }
        return defaultValue;
    }

    public static double parseDouble(String value, double defaultValue) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Double.parseDouble(value);
            }
        } catch (Exception e) {
            return defaultValue;
        }
        return defaultValue;
    }
}
