package com.bytedance.read.ad.exciting.video;

import android.content.Context;

/**
 * The network the reward video SDK is handed at init. The SDK asks nothing
 * of it.
 */
public class ExcitingVideoNetwork implements com.ss.android.excitingvideo.h {
    public ExcitingVideoNetwork(Context context) {
    }
}
