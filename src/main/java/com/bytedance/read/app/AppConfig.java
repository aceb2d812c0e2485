/*
 * Provides fixed app settings through static methods and a lazily created shared instance: the API
 * host, the app id, and the SDK app id used to build the SDK's API object. getApiHost switches to
 * a test host whenever DebugConfig reports the test environment.
 */
package com.bytedance.read.app;

import android.content.Context;

import com.bytedance.read.pages.debug.DebugConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppConfig {

    private static volatile AppConfig instance;
    /**
     * Filled at class load; getApiHost only reads index 1, the second entry.
     */
    private static final List<String> hosts = Collections.synchronizedList(new ArrayList<String>(6));
    static {
        hosts.add("https://ib.service.example/");
        hosts.add("https://ic.service.example/");
        hosts.add("https://id.service.example/");
        hosts.add("https://ie.service.example/");
        hosts.add("https://is.service.example/");
        hosts.add("https://iu.service.example/");
    }

    private AppConfig() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public static String getApiHost() {
        if (isTestEnv()) {
            return "http://test.service.example/";
        }
        return hosts.get(1);
    }

    public String getWxAppId() {
        return "YOUR_WX_APP_ID";
    }

    public IWXAPI createWxApi(Context context) {
        return WXAPIFactory.createWXAPI(context, getWxAppId());
    }

    private static boolean isTestEnv() {
        return DebugConfig.getInstance().isTestEnvironment();
    }


    public static int getAppId() {
        return 1505;
    }
}
