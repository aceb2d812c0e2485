package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the maker's common library (obfuscated name): process and launch-intent helpers.
 */
public class h {

    /** Whether this runs outside the app's main process. */
    public static boolean b(Context context) {
        return !ProcessUtils.isMainProcess(context);
    }

    /** The launch intent of the given package, or null. */
    public static Intent a(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
