/*
 * Stand-in for the maker's router SDK (com.bytedance.router): only the members the app calls.
 * A route such as "//webview" or "tomato1505://webview?url=..." names a screen by its host; the
 * screen is the activity whose manifest entry carries <meta-data android:name="route"
 * android:value="//webview"/>.
 */
package com.bytedance.router;

import android.content.Context;

public class Router {

    public static RouteIntent buildRoute(Context context, String url) {
        return new RouteIntent(context, url);
    }
}
