/*
 * Account SDK dependency object that supplies the application context, a request helper that
 * forwards to c.a, and a fixed string from a(). The helper also maps HTTP exceptions to integer
 * codes.
 */
package com.bytedance.read.base;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.read.app.AppUtils;
import com.ss.android.b;
import com.ss.android.common.util.c;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountDependencies implements b {

    @Override
    public Context b() {
        return AppUtils.getApplication();
    }

    @Override
    public com.bytedance.sdk.account.b_2 c() {
        return new com.bytedance.sdk.account.b_2() {
            @Override
            public String a(int timeout, String url) throws Exception {
                return c.a(timeout, url);
            }

            @Override
            public String a(int timeout, String url, Map<String, String> params) throws Exception {
                // convert Map to List
                List<com.ss.android.http.legacy.a.c> paramList = new ArrayList<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    paramList.add(new com.ss.android.http.legacy.a.c(entry.getKey(), entry.getValue()));
                }

                return c.a(timeout, url, paramList);
            }

            @Override
            public int a(Context context, Throwable throwable) {
                // HTTP failures with status 503 map to -19, any other HTTP status maps to -16, and
                // non-HTTP throwables, including null, map to 0.
                if (throwable instanceof HttpResponseException) {
                    if (((HttpResponseException) throwable).getStatusCode() == 503) {
                        return -19;
                    } else {
                        return -16;
                    }
                }

                return 0;
            }
        };
    }

    @Override
    public String a() {
        return "security.example";
    }
}
