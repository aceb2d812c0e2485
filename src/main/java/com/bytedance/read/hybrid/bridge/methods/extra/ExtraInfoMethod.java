/*
 * Answers getExtraInfo with a recommendation item that native code must store in advance through
 * setRecommendItem.
 */
package com.bytedance.read.hybrid.bridge.methods.extra;

import com.bytedance.hybrid.bridge.base.BaseBridgeMethod;
import com.bytedance.hybrid.bridge.callback.Callback2;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.http.model.RecommendItemResp;

import io.reactivex.Single;

/**
 * description :额外信息方法
 */

public class ExtraInfoMethod extends BaseBridgeMethod<RecommendItemResp, Void> {

    /**
     * Static, so one value is shared by every page and every call until it is replaced. Passing
     * null to setRecommendItem makes later calls fail again.
     */
    private static RecommendItemResp recommendItem;

    @Override
    protected Single<RecommendItemResp> handle(Callback2 callback, Void params) {

        // Until an item is set, the page gets an error carrying code 100000006 instead of a value.
        if (recommendItem == null) {

            return Single.error(new ErrorCodeException(100000006, "RecommendItem为空"));

        }

        return Single.just(recommendItem);

    }

    public static void setRecommendItem(RecommendItemResp extra) {

        recommendItem = extra;

    }

}
