/*
 * Stand-in for com.google.android:flexbox's FlexWrap constants (see FlexboxLayout).
 */
package com.google.android.flexbox;

public final class FlexWrap {
    public static final int NOWRAP = 0;
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
