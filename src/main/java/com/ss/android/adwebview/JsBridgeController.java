/*
 * Maps bridge names to methods found by reflection and calls them for the page. register scans a
 * receiver's class chain for JsBridgeMethod annotations, call looks a name up and posts the
 * invocation to the main looper, and unregister drops every entry of one receiver. JavaScript
 * interface calls arrive on a thread other than the main one, so the map is concurrent.
 */
package com.ss.android.adwebview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.bytedance.article.common.jsbridge.annotations.JsBridgeMethod;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets the ad page call the methods of registered objects that carry {@link JsBridgeMethod}, by
 * name: {@code window.ToutiaoJSBridge.call("disable_overlay", "{}")}. A method takes no argument or
 * one JSONObject; calls run on the main thread.
 */
public class JsBridgeController {
    static final String JS_OBJECT_NAME = "ToutiaoJSBridge";
    private static final String TAG = "JsBridgeController";

    private final Map<String, Target> methods = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void register(Object receiver) {
        if (receiver == null) {
            return;
        }
        // Subclass methods are seen before their superclass's, and a name already taken is kept,
        // so the first registration of a name wins: a second receiver with "disable_overlay" adds
        // nothing until the first is unregistered.
        for (Class<?> cls = receiver.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                JsBridgeMethod annotation = method.getAnnotation(JsBridgeMethod.class);
                if (annotation != null && !methods.containsKey(annotation.name())) {
                    // Lets private annotated methods be invoked too.
                    method.setAccessible(true);
                    methods.put(annotation.name(), new Target(receiver, method));
                }
            }
        }
    }

    public void unregister(Object receiver) {
        for (Iterator<Target> it = methods.values().iterator(); it.hasNext(); ) {
            // Compared by identity, so only the very object that was registered is removed.
            if (it.next().receiver == receiver) {
                it.remove();
            }
        }
    }

    /**
     * Called by the page; false when no registered object has that method.
     */
    @JavascriptInterface
    public boolean call(final String name, final String params) {
        final Target target = TextUtils.isEmpty(name) ? null : methods.get(name);
        if (target == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A method with no parameters is called bare; any other gets the params parsed
                    // as a JSONObject, with null or empty params read as an empty object.
                    if (target.method.getParameterTypes().length == 0) {
                        target.method.invoke(target.receiver);
                    } else {
                        target.method.invoke(target.receiver,
                                new JSONObject(TextUtils.isEmpty(params) ? "{}" : params));
                    }
                } catch (Exception e) {
                    // Bad JSON, a wrong parameter type or an exception in the method ends here in
                    // the log; the page has already been told true.
                    Log.e(TAG, "bridge method " + name + " failed", e);
                }
            }
        });
        return true;
    }

    private static class Target {
        final Object receiver;
        final Method method;

        Target(Object receiver, Method method) {
            this.receiver = receiver;
            this.method = method;
        }
    }
}
