// Stand-in for the ad download SDK's tools: package and intent checks, and opening an ad's app.
package com.ss.android.downloadlib.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.exception.OpenAppException;
import com.ss.android.downloadlib.utils.PackageUtils;

public final class f {

    private f() {
    }

    /** The running app's package name. */
    public static String a() {
        return PackageUtils.getPackageName();
    }

    /** Whether an app of packageName is installed. */
    public static boolean b(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether some activity handles intent. */
    public static boolean a(Context context, Intent intent) {
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Opens the app by openUrl, else by packageName's launch intent. Opening is reported by throwing
     * OpenAppException with final status 1 (by url) or 2 (by package); when nothing opens it returns.
     */
    public static void c(Context context, String openUrl, String packageName) throws OpenAppException {
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(openUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
            if (a(context, intent)) {
                start(context, intent);
                throw new OpenAppException(1, "opened by url");
            }
        }
        if (!TextUtils.isEmpty(packageName)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                start(context, intent);
                throw new OpenAppException(2, "opened by package");
            }
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
