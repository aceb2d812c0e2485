package com.ss.android.common.util;

import android.content.Context;

/**
 * Stand-in for the maker's common library NetworkUtils: whether the active network is Wi-Fi.
 */
public class NetworkUtils {

    public static boolean isWifi(Context context) {
        return com.bytedance.common.utility.NetworkUtils.getNetworkType(context)
                == com.bytedance.common.utility.NetworkUtils.NetworkType.WIFI;
    }
}
