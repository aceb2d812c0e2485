/*
 * Appends the query parameters shared by rewards requests and checks that a link is a web URL.
 */
package com.bytedance.polaris.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.polaris.depend.Polaris;

/**
 * The query every rewards request carries.
 */
public class CommonParams {

    /**
     * Appends "?" or "&" (whichever the URL needs) and device_platform and os_version; with
     * withAppInfo also the host app's version.
     */
    public static void addCommonParams(StringBuilder url, boolean withAppInfo) {
        // Picks the separator from the URL built so far. For example, ".../remind/" gets "?",
        // while SHARE_INFO_URL, which already holds "?scene=...", gets "&".
        url.append(url.indexOf("?") < 0 ? '?' : '&');
        url.append("device_platform=android&os_version=").append(Build.VERSION.SDK_INT);
        Context context = Polaris.getContext();
        // Without withAppInfo or without a context, only the platform and the SDK level are added.
        if (withAppInfo && context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                url.append("&version_code=").append(info.versionCode);
                url.append("&app_version=").append(info.versionName);
            } catch (Exception e) {
                PolarisLog.logError(e);
            }
        }
    }

    /**
     * Only http or https URLs pass. Null and empty strings give false.
     */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
