package com.bytedance.ttwebview;

public final class R {

    public static final class attr {
        public static final int preload_url = 2130968993;
    }

    public static final class string {
        public static final int app_name = 2131820576;
    }

    public static final class styleable {
        public static final int[] TTWebViewPlaceholder = {R.attr.preload_url};
        public static final int TTWebViewPlaceholder_preload_url = 0;
    }
}
