package com.bytedance.location.gaode;

/**
 * Wrapper class for the resources.
 */
public final class R {
    public static final class string {
        /**
         * The app's name.
         */
        public static final int app_name = 0x7f110020;
        public static final int hours_ago = 0x7f11009d;
        public static final int just_now = 0x7f1100bf;
        public static final int minutes_ago = 0x7f1100d8;
    }
}
