package com.bytedance.read.widget.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.read.R;

/**
 * Screen title bar: a back button on the left, the title in the middle, an optional action on the
 * right, and a shadow line under it. The title comes from the layout's app:title or from code.
 */
public class TitleBar extends RelativeLayout {

    private final View leftView;
    private final TextView titleView;
    private final TextView rightView;
    private final View shadowView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        leftView = findViewById(R.id.title_bar_left);
        titleView = findViewById(R.id.title_bar_title);
        rightView = findViewById(R.id.title_bar_right);
        shadowView = findViewById(R.id.title_bar_shadow);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        titleView.setText(a.getText(R.styleable.TitleBar_title));
        a.recycle();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public void setHasShadow(boolean hasShadow) {
        shadowView.setVisibility(hasShadow ? VISIBLE : GONE);
    }
}
