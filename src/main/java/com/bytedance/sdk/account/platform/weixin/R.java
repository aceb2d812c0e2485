package com.bytedance.sdk.account.platform.weixin;

public final class R {
    public static final class string {
        public static final int app_name = 2131820576;
    }
}
