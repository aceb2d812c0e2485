package com.bytedance.read.base.view;

import android.view.View;

/**
 * View attach listener with empty bodies; subclasses override the callback they need.
 */
public class ViewAttachStateListener implements View.OnAttachStateChangeListener {

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
