/*
 * A dialog base that spans the screen width at the bottom, slides its content up while fading in
 * on show, and slides it down while fading out on dismiss. Every setContentView override records
 * the content view so both animations have a target. The overridden dismiss only starts the exit
 * animation. The real Dialog dismiss runs after that animation ends, and isDismissing keeps a
 * second exit from starting while one is running.
 */
package com.bytedance.read.reader.speech.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 基类Dialog，关闭动画
 */
public class SlideDialog extends Dialog {

    private View contentView;
    private boolean isDismissing = false;

    public SlideDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the decor background and padding lets the content reach the screen edges.
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.setBackgroundDrawable(null);
            decorView.setPadding(0, 0, 0, 0);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        Context context = getContext();
        // Width is the display's full pixel width and height wraps the content, anchored to the
        // bottom center.
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent keeps the view reference for the animations; the layout
        // root's own layout parameters are not applied.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        this.contentView = view;
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(@NonNull View view) {
        this.contentView = view;
        super.setContentView(view);
    }

    private void animateIn() {
        if (contentView == null) {
            return;
        }
        // The content starts one full own height below its place at zero opacity and decelerates
        // into position over 200 ms; fill-after holds the end state.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        contentView.startAnimation(animationSet);
    }

    private void animateOut() {
        if (contentView == null) {
            return;
        }
        // Mirrors animateIn: the content moves down by its own height while fading to transparent.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isDismissing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // The real dismiss is posted to run after this callback returns, and any exception
                // from closing is printed and swallowed.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Calling the superclass dismiss directly skips the override, which
                            // would otherwise start the exit animation again.
                            SlideDialog.super.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(animationSet);
    }

    @Override
    public void show() {
        super.show();
        // The entry animation starts after super.show so the content view is in a showing window.
        animateIn();
    }

    @Override
    public void dismiss() {
        if (isDismissing) {
            return;
        }
        animateOut();
    }
}
