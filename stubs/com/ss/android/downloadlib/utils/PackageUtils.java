// Stand-in for the ad download SDK's package helper: the running app's package name.
package com.ss.android.downloadlib.utils;

import android.content.Context;

public final class PackageUtils {

    private PackageUtils() {
    }

    /** The package name of the running application, or null before it exists. */
    public static String getPackageName() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getPackageName();
        } catch (Exception e) {
            return null;
        }
    }
}
