/*
 * Process-wide bridge settings, created lazily with double-checked locking, that hold the request
 * handler, an ordered interceptor list and an optional error listener.
 */
package com.bytedance.hybrid.bridge;

import com.bytedance.hybrid.bridge.c.BridgeMethod;
import com.bytedance.hybrid.bridge.c.Callback2;
import com.bytedance.hybrid.bridge.c.Interceptor2;

import java.util.ArrayList;
import java.util.List;

public class BridgeConfig {

    private static volatile BridgeConfig instance;

    public static BridgeConfig getInstance(){
        if (instance==null){
            synchronized (BridgeConfig.class){
                if (instance==null){
                    instance = new BridgeConfig();
                }
            }
        }
        return instance;
    }

    private BridgeConfig(){
        handler = new DefaultBridgeHandler();
        interceptors = new ArrayList<>();
    }

    private BridgeHandler handler;

    private List<Interceptor2> interceptors;

    private ErrorListener errorListener;

    /**
     * Runs the interceptors in list order and stops at the first one that returns false, so later
     * ones are skipped; an empty or null list lets every method through.
     */
    public boolean runInterceptors(Callback2 callback2, BridgeMethod method){
        if (interceptors==null||interceptors.size()<1){
            return true;
        }
        for (Interceptor2 interceptor:interceptors){
            boolean result = interceptor.intercept(callback2, method);
            if (!result) return false;
        }
        return true;
    }

    public BridgeHandler getHandler() {
        return handler;
    }

    /**
     * May return null, so every caller checks it before reporting.
     */
    public ErrorListener getErrorListener() {
        return errorListener;
    }
}
