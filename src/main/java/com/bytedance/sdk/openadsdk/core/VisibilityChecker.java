/*
 * Decides whether a view counts as shown by running checks in a fixed order: screen on, view
 * shown, view big enough, then enough of its area on screen. getViewState returns the state code
 * of the first check that fails, and isShow turns that code into a boolean. The second argument of
 * isShow is the visible-area percentage; the third only selects the minimum-size thresholds.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;

import com.bytedance.sdk.openadsdk.utils.UIUtils;

import java.lang.reflect.Method;

public class VisibilityChecker {
    private static final int SHOW_STATE_SHOW = 0;
    private static final int SHOW_STATE_NOT_VISIBLE = 1;
    private static final int SHOW_STATE_LOWER_THAN_MIN_SHOWPERCENT = 3;
    private static final int SHOW_STATE_SCREEN_OFF = 4;
    private static final int SHOW_STATE_NOT_ENOUGH_BIG = 6;
    //最小默认宽高50
    private static final int DEFAULT_WIDTH = 50;
    private static final int DEFAULT_HEIGHT = 50;

    /**
     * 广告view可见性
     *
     * @param target     需判断的view
     * @param bShowRatio 最小展示百分比，<100则只要view可见比例超过bShowRatio即可判断view已可见
     * @return true/false
     */
    private static boolean isVisible(View target, int bShowRatio) {
        //目标view为空
        if (target == null) {
            return false;
        }
        //目标view不可见
        if (target.getVisibility() != View.VISIBLE) {
            return false;
        }
        //目标view父布局为空
        if (target.getParent() == null) {
            return false;
        }
        //当前window不可获取焦点
        if (!target.hasWindowFocus()) {
            return false;
        }
        //目前view显示区域
        Rect rect = new Rect();
        if (!target.getGlobalVisibleRect(rect)) {
            //target view不在屏幕区域内
            return false;
        }
        // Areas are computed as long so large views cannot overflow int; e.g. a 200x100 view with
        // a 200x50 visible rect and ratio 50 gives 100*10000 = 50*20000, which counts as visible.
        long showArea = (long) rect.height() * rect.width();
        long totalArea = (long) target.getHeight() * target.getWidth();
        //显示区域大于等于设定的最小展示百分比，则判断为Visible
        return totalArea > 0 && (100L * showArea >= (long) bShowRatio * totalArea);
    }

    private static boolean isScreenOn(Context context) throws Exception {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        Method method = null;
        if (powerManager != null) {
            // getMethod throws if the method is absent; the exception reaches isShow, which
            // returns false.
            method = powerManager.getClass().getMethod("isScreenOn");
        }
        // Without a PowerManager this yields false, so the view is reported as screen-off.
        return (boolean) (method != null ? method.invoke(powerManager) : false);

    }

    private static boolean isAdViewShown(View target) {
        if (target == null) {
            return false;
        }

        return target.isShown();
    }

    /**
     * view尺寸判断
     *
     * @param target
     * @return withd/height ok，return ture else return false
     */
    private static boolean isNotEnoughBig(View target, int bShowRatio) {
        int minWidth = getShowMinWidth(target, bShowRatio);
        int minHeight = getShowMinHeight(target, bShowRatio);
        int curWidth = target.getWidth();
        int curHeight = target.getHeight();
        // Returns true when both minimums are met, so the caller negates it to detect a too-small
        // view.
        return curWidth >= minWidth && curHeight >= minHeight;
    }

    private static int getShowMinWidth(View target, int bShowRatio) {
        // Only the value 3 selects screen-based minimums; on a 1080x1920 screen that means 756
        // wide and 960 high, otherwise 50x50.
        if (bShowRatio == 3) {
            return (int) (UIUtils.getScreenWidth(target.getContext().getApplicationContext()) * 0.7);
        }
        return DEFAULT_WIDTH;
    }

    private static int getShowMinHeight(View target, int bShowRatio) {
        if (bShowRatio == 3) {
            return UIUtils.getScreenHeight(target.getContext().getApplicationContext()) / 2;
        }
        return DEFAULT_HEIGHT;
    }

    /* return 0 : 正常状态
       return 1 ：当前view不可见
       return 3 ：view可见但未超过最小展示百分比
       return 4 ：手机锁屏(isScreenOn)
     */
    private static int getViewState(View target, int bShowRatio, int mShowMinHeight) throws Exception {
        if (!isScreenOn(target.getContext())) {
            return SHOW_STATE_SCREEN_OFF;
        }

        if (!isAdViewShown(target)) {

            return SHOW_STATE_NOT_VISIBLE;
        }


        // The third parameter, not bShowRatio, picks the size thresholds here.
        if (!isNotEnoughBig(target, mShowMinHeight)) {
            return SHOW_STATE_NOT_ENOUGH_BIG;
        }

        if (!isVisible(target, bShowRatio)) {
            return SHOW_STATE_LOWER_THAN_MIN_SHOWPERCENT;
        }

        return SHOW_STATE_SHOW;
    }

    public static boolean isShow(View target, int bShowRatio, int mShowmixtHeight) {
        try {
            // Any exception from the reflective screen check is treated as not shown.
            return getViewState(target, bShowRatio, mShowmixtHeight) == SHOW_STATE_SHOW;
        } catch (Exception ignored) {
        }
        return false;
    }
}
