package com.ss.android.adwebview.thirdlib.a;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Gives the WeChat API to ad pages that share.
 */
public interface b {
    IWXAPI a(Context context);
}
