/*
 * Callback receiving a view and its new and previous scroll offsets.
 */
package com.bytedance.read.widget;

import android.view.View;

public interface OnScrollChangedListener {
    void onScrollChanged(View view, int l, int t, int oldl, int oldt);
}
