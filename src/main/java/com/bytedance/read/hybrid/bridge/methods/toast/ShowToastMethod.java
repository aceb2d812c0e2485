package com.bytedance.read.hybrid.bridge.methods.toast;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.util.ToastUtils;

import io.reactivex.w;

public class ShowToastMethod extends BaseBridgeMethod<Boolean, ShowToastParams> {

    @Override
    protected w<Boolean> handle(Callback2 callback, ShowToastParams params) {
        ToastUtils.showToast(params.message);
        return w.a(true);
    }

}
