// Stand-in for the maker's account SDK (sign-in service, plain): the account API
// (com.bytedance.sdk.account.b.d). Each call is a form POST through the app's network dependency
// (com.ss.android.b given to c_2) to https://<account host>/passport/..., answered by the stand-in
// server as {"code":0,"message":...,"data":...}. The server signs in a well-formed mobile and code
// and refuses a malformed one; the answer's token is kept in SharedPreferences
// token_shared_preference / X-Tt-Token. Callbacks run on the SDK's own thread.
package com.bytedance.sdk.account.b;

import android.content.Context;

import com.bytedance.sdk.account.c.b.a.a;
import com.ss.android.account.c_2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class d {
    public static final String TOKEN_PREFERENCES = "token_shared_preference";
    public static final String TOKEN_KEY = "X-Tt-Token";
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    private d(Context context) {
        this.context = context;
    }

    public static d a(Context context) {
        return new d(context.getApplicationContext());
    }

    /** Asks the server to send a sign-in code to mobile. */
    public void sendCode(final String mobile, final String captcha,
                         final com.bytedance.sdk.account.api.a.a<com.bytedance.sdk.account.api.a.c> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                callback.a(call("/passport/mobile/send_code/v1/", params(mobile, captcha, null)));
            }
        });
    }

    /** Signs in with mobile and the code sent to it (captcha: the image captcha, or null). */
    public void a(final String mobile, final String captcha, final String code, final a callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                com.bytedance.sdk.account.api.a.d<com.bytedance.sdk.account.c.a.c> failed =
                        new com.bytedance.sdk.account.api.a.d<>(null);
                JSONObject answer;
                try {
                    answer = post("/passport/mobile/sms_login/v1/", params(mobile, captcha, code));
                } catch (Exception e) {
                    callback.a(failed, errorCode(e));
                    return;
                }
                if (answer.optInt("code", -1) != 0) {
                    callback.a(failed, answer.optInt("code", -1));
                    return;
                }
                JSONObject data = answer.optJSONObject("data");
                context.getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putString(TOKEN_KEY, data.optString("token")).apply();
                callback.a(new com.bytedance.sdk.account.api.a.d<>(new com.bytedance.sdk.account.c.a.c(
                        new com.bytedance.sdk.account.c.a.c.User(data.optLong("user_id")))));
            }
        });
    }

    /** Signs out the session of the kept token. */
    public void a(final com.bytedance.sdk.account.api.a.a<com.bytedance.sdk.account.api.a.c> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("token", context.getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE)
                        .getString(TOKEN_KEY, ""));
                com.bytedance.sdk.account.api.a.c result = call("/passport/user/logout/v1/", params);
                if (result.a) {
                    context.getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE).edit()
                            .remove(TOKEN_KEY).apply();
                }
                callback.a(result);
            }
        });
    }

    private com.bytedance.sdk.account.api.a.c call(String path, Map<String, String> params) {
        try {
            JSONObject answer = post(path, params);
            int code = answer.optInt("code", -1);
            return new com.bytedance.sdk.account.api.a.c(code == 0, code, answer.optString("message"));
        } catch (Exception e) {
            return new com.bytedance.sdk.account.api.a.c(false, errorCode(e), String.valueOf(e.getMessage()));
        }
    }

    private static JSONObject post(String path, Map<String, String> params) throws Exception {
        com.ss.android.b dependencies = c_2.getDependencies();
        return new JSONObject(dependencies.c().a(-1, "https://" + dependencies.a() + path, params));
    }

    private int errorCode(Exception e) {
        return c_2.getDependencies().c().a(context, e);
    }

    private static Map<String, String> params(String mobile, String captcha, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile == null ? "" : mobile);
        if (captcha != null) {
            params.put("captcha", captcha);
        }
        if (code != null) {
            params.put("code", code);
        }
        return params;
    }
}
