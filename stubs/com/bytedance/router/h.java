/*
 * Stand-in for the maker's router SDK helper (com.bytedance.router.h, obfuscated name kept for its
 * callers): builds routes, and gives a screen opened by a link (an intent whose data is
 * "scheme://host?k=v") its query parameters as string extras, as a routed screen gets them.
 */
package com.bytedance.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class h {

    public static RouteIntent a(Context context, String url) {
        return Router.buildRoute(context, url);
    }

    /**
     * True when every query parameter of the intent's data is already an extra.
     */
    public static boolean b(Intent intent) {
        Uri data = intent.getData();
        if (data == null || !data.isHierarchical()) {
            return true;
        }
        for (String name : data.getQueryParameterNames()) {
            if (!intent.hasExtra(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A copy of the intent with each query parameter of its data added as an extra; extras that are
     * already there are kept.
     */
    public static Intent a(Intent intent) {
        Intent parsed = new Intent(intent);
        Uri data = intent.getData();
        for (String name : data.getQueryParameterNames()) {
            if (!parsed.hasExtra(name)) {
                parsed.putExtra(name, data.getQueryParameter(name));
            }
        }
        return parsed;
    }
}
