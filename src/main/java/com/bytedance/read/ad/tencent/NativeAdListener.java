/*
 * Listener for the native express ad SDK that only writes each callback to Logger2, adding the
 * ad's title and description where the view has them. Subclasses, such as the anonymous one in
 * TencentAdLoader, call super to keep this logging and add their own handling.
 */
package com.bytedance.read.ad.tencent;

import com.bytedance.read.base.utils.Logger2;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAdListener implements NativeExpressAD.NativeExpressADListener {

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Logger2.log("广点通广告加载成功,size = " + list.size());
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
        Logger2.log("广点通广告渲染失败,size = " + getAdInfo(view));
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
        Logger2.log("广点通广告 - onRenderSuccess -> info =%s ", getAdInfo(view));
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
        Logger2.log("广点通广告 - onADExposure -> info =%s ", getAdInfo(view));
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        Logger2.log("广点通广告 - onADClicked -> info =%s ", getAdInfo(view));
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
        Logger2.log("广点通广告 - onADClosed -> info =%s ", getAdInfo(view));
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {
        Logger2.log("广点通广告 - onADLeftApplication -> info =%s ", getAdInfo(view));

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView view) {
        Logger2.log("广点通广告 - onADOpenOverlay -> info =%s ", getAdInfo(view));
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView view) {
        Logger2.log("广点通广告 - onADCloseOverlay -> info =%s ", getAdInfo(view));
    }

    @Override
    public void onNoAD(AdError adError) {
        Logger2.log("广点通广告加载失败,code = %s, msg = %s", adError.getErrorCode(), adError.getErrorMsg());
    }

    /**
     * Builds "title_desc" from the ad's bound data, so a title "A" and a description "B" give
     * "A_B". It returns an empty string when the view or its bound data is null, so the logging
     * callbacks do not fail on a missing ad.
     */
    private String getAdInfo(NativeExpressADView view) {
        if (view == null || view.getBoundData() == null) return "";
        return view.getBoundData().getTitle() + "_" + view.getBoundData().getDesc();
    }

}
