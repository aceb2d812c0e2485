/*
 * Starts token refresh once at application start unless a shared preference flag disables it. The
 * config passes true, a value of 600000 (ten minutes if read as milliseconds), and an event
 * callback that forwards to c_2.a. A listener is registered on d, and each of its three callbacks
 * calls ensureTokenRefresh, which runs a.a() at most once per process.
 */
package com.bytedance.read.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.ss.android.account.token.a;
import com.ss.android.account.token.b;
import com.ss.android.account.token.g;
import com.ss.android.deviceregister.d;

import org.json.JSONObject;

public class AuthTokenConfig {
    public static String PREF_NAME = "authTokenConfig";
    public static String KEY_DISABLE_TOKEN = "disable_token";

    /**
     * Read and written only inside the synchronized ensureTokenRefresh; volatile adds visibility
     * for any other reader.
     */
    private static volatile boolean initialized = false;

    public static void init(Application application) {
        try {
            SharedPreferences pref = application.getSharedPreferences(PREF_NAME, 0);
            boolean disableTokenRefresh = pref.getBoolean(KEY_DISABLE_TOKEN, false);
            // With the flag set, nothing is configured and no listener is registered, so
            // ensureTokenRefresh is only reached through a direct call.
            if (disableTokenRefresh) {
                return;
            }
            b config = new b()
                    .a(true)
                    .a(10 * 60 * 1000L)
                    .a(new g() {
                        @Override
                        public void a(String category, JSONObject paramsObject, JSONObject valueObject) {
                            com.bytedance.article.common.a.c_2.a(category, paramsObject, valueObject);
                        }
                    });
            a.a(application, config);
            d.a(listener);
        } catch (Exception e) {
            // Any exception during setup is logged and swallowed, so application start continues
            // without token refresh.
            Log.e("AuthTokenConfig", "token refresh setup failed", e);
        }
    }

    /**
     * Static initialisers run when the class loads, before init can execute, so this listener is
     * non-null when init registers it.
     */
    private static d.a listener = new d.a() {
        @Override
        public void a(String oldDid, String newDid) {
            ensureTokenRefresh();
        }

        @Override
        public void a(boolean force, boolean fromCache) {
            ensureTokenRefresh();
        }

        @Override
        public void a(boolean ssAppLogSuccess) {
            ensureTokenRefresh();
        }
    };

    public static synchronized void ensureTokenRefresh() {
        // The class lock and flag make a.a() run only once even if several callbacks fire. If
        // a.a() throws, the flag stays false and the next call retries.
        if (!initialized) {
            a.a();
            initialized = true;
        }
    }
}
