/*
 * Pairs an enter and an exit animation resource for each kind of screen transition, and applies a
 * pair to an Activity either while finishing it or straight after the caller starts or finishes
 * one.
 */
package com.bytedance.read.base.transition;

import android.app.Activity;
import android.support.annotation.DrawableRes;

import com.bytedance.read.R;

/**
 * 页面转场动画
 */
public enum ActivityAnimType {
    RIGHT_IN_LEFT_OUT(R.anim.slide_right_in, R.anim.slide_left_out),
    /**
     * Enters from the left and exits to the right, the reverse of RIGHT_IN_LEFT_OUT.
     */
    RIGHT_OUT_LEFT_IN(R.anim.slide_left_in, R.anim.slide_right_out),
    FADE_IN_FADE_OUT(R.anim.fade_in, R.anim.fade_out),
    NO_ANIM(R.anim.no_anim, R.anim.no_anim);

    @DrawableRes
    final int enterRes;
    @DrawableRes
    final int exitRes;

    ActivityAnimType(int enterRes, int exitRes) {
        this.enterRes = enterRes;
        this.exitRes = exitRes;
    }

    @DrawableRes
    public int getEnterAnim() {
        return enterRes;
    }

    @DrawableRes
    public int getExitAnim() {
        return exitRes;
    }

    /**
     * finish当前activity并作转场动画
     */
    public void finish(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.finish();
        // Must come after finish, because Android applies overridePendingTransition to the
        // transition that was just requested.
        activity.overridePendingTransition(enterRes, exitRes);
    }

    /**
     * 播放当前activity的转场动画
     */
    public void play(Activity activity) {
        if (activity == null) {
            return;
        }
        // Takes effect only when called right after startActivity or finish on this activity.
        activity.overridePendingTransition(enterRes, exitRes);
    }
}
