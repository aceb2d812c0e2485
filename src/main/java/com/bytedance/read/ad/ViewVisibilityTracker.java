/*
 * Tracks whether one View is on screen and fires onBecameVisible or onBecameInvisible only when
 * that state changes. Attaching a view installs an attach-state listener and a global-layout
 * listener. The layout listener is added at once if the view already has a window token; otherwise
 * it is added when the view attaches, and it is removed on detach. bindView swaps to a new view by
 * recycling the old listeners first.
 */
package com.bytedance.read.ad;

import android.graphics.Rect;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bytedance.read.base.Recyclable;
import com.bytedance.read.base.util.Logger2;

/**
 * 跟踪单个View的可见状态
 */
public class ViewVisibilityTracker implements Recyclable {

    private View targetView;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private View.OnAttachStateChangeListener attachListener;

    /**
     * This starts false, so an initial layout that finds the view invisible fires no callback.
     */
    private boolean visible = false;

    public ViewVisibilityTracker(View targetView) {
        attachTo(targetView);
    }

    public void bindView(View view) {
        if (view == null) {
            onRecycle();
            return;
        }

        // Rebinding the same view returns early, so its listeners are not registered a second
        // time.
        if (view == targetView) {
            return;
        }

        onRecycle();
        attachTo(view);
    }


    private void attachTo(View view) {
        this.targetView = view;
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A ViewTreeObserver that is no longer alive throws when it is used, so the
                    // check returns before touching it.
                    if (!targetView.getViewTreeObserver().isAlive()) {
                        return;
                    }
                    if (targetView.getParent() == null) {
                        // Once the view has no parent, it stops listening to layouts and is
                        // reported invisible.
                        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateVisibility(false);
                    } else if (targetView.getParent() != null && targetView.getLocalVisibleRect(new Rect())) {
                        updateVisibility(true);
                    } else {
                        updateVisibility(false);
                    }
                }
            };
        this.attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    targetView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    targetView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    onDetached();
                }
            };
        this.targetView.addOnAttachStateChangeListener(attachListener);
        // An already attached view will not receive onViewAttachedToWindow for its current
        // attachment, so the layout listener must be added here.
        if (this.targetView.getWindowToken() != null) {
            this.targetView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void updateVisibility(boolean visible) {
        // Repeated layouts with an unchanged state are ignored, which keeps the callbacks paired
        // as visible, then invisible.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (visible) {
            onBecameVisible();
        } else {
            onBecameInvisible();
        }
    }

    @CallSuper
    protected void onBecameVisible() {
        Logger2.info("当前targetView = %s, 可见", targetView);
    }

    @CallSuper
    protected void onBecameInvisible() {
        Logger2.info("当前targetView = %s, 不可见", targetView);
    }

    // targetView从窗口分离时回调
    protected void onDetached() {

    }

    // 移除监听并释放targetView
    @Override
    public void onRecycle() {
        if (targetView == null) {
            return;
        }
        // Both listeners are removed before the reference is dropped, so no later layout or attach
        // event reaches this tracker.
        targetView.removeOnAttachStateChangeListener(attachListener);
        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        targetView = null;
    }
}
