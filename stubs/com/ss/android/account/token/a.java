// Stand-in for the maker's account token SDK (plain): keeps the session token that the account
// stand-in saved (SharedPreferences token_shared_preference / X-Tt-Token). The stand-in server's
// tokens do not expire, so there is nothing to refresh.
package com.ss.android.account.token;

import android.app.Application;
import android.content.Context;

public class a {
    private static volatile Application application;

    public static void a(Application application, b config) {
        a.application = application;
    }

    /** Starts the token refresh: nothing to refresh here. */
    public static void a() {
    }

    /** Drops the kept token. */
    public static void b() {
        if (application != null) {
            application.getSharedPreferences(com.bytedance.sdk.account.b.d.TOKEN_PREFERENCES, Context.MODE_PRIVATE)
                    .edit().remove(com.bytedance.sdk.account.b.d.TOKEN_KEY).apply();
        }
    }
}
