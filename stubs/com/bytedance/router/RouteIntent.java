/*
 * Stand-in for the maker's router SDK (com.bytedance.router): a route being built. open() starts
 * the activity that the manifest declares for the route's host (meta-data "route" = "//host"),
 * with the route's query parameters and the withParam values as string extras.
 */
package com.bytedance.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class RouteIntent {

    private static final String TAG = "Router";

    private final Context context;
    private final String url;
    private final Bundle params = new Bundle();

    RouteIntent(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public RouteIntent withParam(String key, String value) {
        params.putString(key, value);
        return this;
    }

    /**
     * Returns false, starting nothing, when no activity is declared for the route.
     */
    public boolean open() {
        Uri uri = Uri.parse(url);
        String activity = findActivity("//" + uri.getHost());
        if (activity == null) {
            Log.w(TAG, "no screen for route " + url);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClassName(context, activity).putExtras(params);
        if (!h.b(intent)) {
            intent = h.a(intent);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** The same as {@link #open()}, under the name that h's callers use. */
    public boolean a() {
        return open();
    }

    private String findActivity(String route) {
        try {
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).activities;
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    if (info.metaData != null && route.equals(info.metaData.getString("route"))) {
                        return info.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
        }
        return null;
    }
}
