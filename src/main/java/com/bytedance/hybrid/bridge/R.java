package com.bytedance.hybrid.bridge;

public final class R {

    public static final class id{

        public static final int __bridge_tag__ = 0x7f0a0007;

    }
}
