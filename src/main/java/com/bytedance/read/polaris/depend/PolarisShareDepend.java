package com.bytedance.read.polaris.depend;

/**
 * Share support handed to the rewards core. Plain: the app's share channels (WeChat, QQ) are
 * outside services this build does not reach, so there is nothing to share through.
 */
public class PolarisShareDepend {
    private static final PolarisShareDepend INSTANCE = new PolarisShareDepend();

    public static PolarisShareDepend getInstance() {
        return INSTANCE;
    }
}
