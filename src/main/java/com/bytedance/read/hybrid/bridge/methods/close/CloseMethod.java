/*
 * Answers close by finishing the Activity that hosts the calling view, using a right-out, left-in
 * transition. It reports whether such an Activity was found.
 */
package com.bytedance.read.hybrid.bridge.methods.close;

import android.app.Activity;

import com.bytedance.hybrid.bridge.BaseDelegate;
import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.base.transition.ActivityAnimType;

import io.reactivex.Single;

/**
 * description :关闭Activity方法
 */

public class CloseMethod extends BaseBridgeMethod<Boolean, Void> {
    @Override
    protected Single<Boolean> handle(Callback2 callback, Void params) {

        Activity activity = BaseDelegate.findActivity(callback.getView());

        // When the view is not inside an Activity, nothing is closed and the page gets false
        // rather than an error.
        if (activity != null) {

            ActivityAnimType.RIGHT_OUT_LEFT_IN.finish(activity);
            return Single.just(true);

        }

        return Single.just(false);
    }
}
