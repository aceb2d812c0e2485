/*
 * Shows the page's message as a native toast and resolves to true at once, whatever the message
 * is.
 */
package com.bytedance.read.hybrid.bridge.methods.toast;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.util.ToastUtils;

import io.reactivex.Single;

public class ShowToastMethod extends BaseBridgeMethod<Boolean, ShowToastParams> {

    @Override
    protected Single<Boolean> handle(Callback2 callback, ShowToastParams params) {
        ToastUtils.showToast(params.message);
        return Single.just(true);
    }

}
