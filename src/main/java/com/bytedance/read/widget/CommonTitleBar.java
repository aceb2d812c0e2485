/*
 * Subclass of TitleBar that adds only getmLeftIcon, which returns the bar's left view from
 * getLeftView; both constructors pass straight through to TitleBar.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.read.widget.titlebar.TitleBar;

/**
 * Name under which some screens use the {@link TitleBar}.
 */
public class CommonTitleBar extends TitleBar {

    public CommonTitleBar(Context context) {
        super(context);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getmLeftIcon() {
        return getLeftView();
    }
}
