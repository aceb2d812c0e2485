/*
 * Stand-in for com.google.android:flexbox's AlignItems constants (see FlexboxLayout).
 */
package com.google.android.flexbox;

public final class AlignItems {
    public static final int FLEX_START = 0;

    private AlignItems() {
    }
}
