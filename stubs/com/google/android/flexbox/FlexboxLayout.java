/*
 * Stand-in for com.google.android:flexbox's FlexboxLayout: the served versions build on AndroidX,
 * which clashes with the support library the app uses. Lays its children out in wrapping rows,
 * the way the app uses it (flexWrap wrap, items at the start); the row logic is the flow layout's.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;

import com.nex3z.flowlayout.FlowLayout;

public class FlexboxLayout extends FlowLayout {

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
