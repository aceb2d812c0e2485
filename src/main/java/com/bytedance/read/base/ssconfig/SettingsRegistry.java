/*
 * Maps each settings key to a JSON model class and a settings interface, then resolves a key in
 * two steps. First it calls b.a with that model class. Only when that returns null does it obtain
 * an object for the interface from SettingsManager and reflectively call the interface's single
 * declared method. The three static ConcurrentHashMaps are shared across the process, and register
 * must run for a key before it is read, or both of its classes are null.
 */
package com.bytedance.read.base.ssconfig;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bytedance.dataplatform.b;
import com.bytedance.read.base.util.Logger2;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsRegistry {

    /**
     * ConcurrentHashMap rejects null keys, so calling getSettings with a null key throws instead
     * of returning null.
     */
    private static final Map<String, Class> implClasses = new ConcurrentHashMap<>();
    private static final Map<String, Class> interfaceClasses = new ConcurrentHashMap<>();
    /**
     * Holds one accessor per interface so getDeclaredMethods runs once; an interface without
     * exactly one method is never stored and is scanned again on every call.
     */
    private static final Map<Class, Method> methodCache = new ConcurrentHashMap<>();

    public static void register(@NonNull String key, @NonNull Class jsonClass, @NonNull Class<?> iClass) {
        // Registering the same key again replaces both classes stored for it.
        interfaceClasses.put(key, iClass);
        implClasses.put(key, jsonClass);
    }

    @Nullable
    public static <T> T getSettings(String key) {
        return getSettings(key, true);
    }

    @Nullable
    public static <T> T getSettings(String key, boolean localCache) {
        Class<T> jsonClass = implClasses.get(key);
        // An unregistered key gives a null model class, which is passed on unchanged with a null
        // default and isDev false.
        return getSettings(key, jsonClass, null, false, localCache);
    }


    @Nullable
    public static <T> T getSettings(String key, Class<T> jsonClass, T defaultValue, boolean isDev, boolean localCache) {
        T t = b.a(key, jsonClass, defaultValue, isDev, localCache);
        // Any null from b.a, including one for an unregistered key, falls through to the interface
        // path.
        if (t == null) {
            Class iClass = interfaceClasses.get(key);
            return getSettingsByInterface(iClass);
        }
        return t;
    }

    @Nullable
    public static <T> T getSettingsByInterface(Class iClass) {
        Object settings = com.bytedance.news.common.settings.SettingsManager.obtain(iClass);
        return invokeSettingsMethod(settings, iClass);
    }

    /**
     * 通过反射调用settings接口中唯一声明的方法
     */
    @Nullable
    private static <T> T invokeSettingsMethod(Object object, Class iClass) {
        if (object == null || iClass == null) {
            return null;
        }

        try {
            Method method = methodCache.get(iClass);
            if (method == null) {
                Method[] methods = iClass.getDeclaredMethods();
                // Zero or several declared methods leave method null, so after the log line the
                // call returns null.
                if (methods.length == 1) {
                    method = methods[0];
                    methodCache.put(iClass, method);
                } else {
                    Logger2.d("无法调用settings接口的方法，class=%s，current_length = %s", iClass, methods.length);
                }
            }
            if (method != null) {
                // invoke is called without arguments, so an accessor that declares parameters
                // throws, and the catch below turns that into null.
                return (T) method.invoke(object);
            }
        } catch (Exception e) {
            Logger2.d("无法调用settings接口的方法，object = %s,interface = %s,error = %s", object, iClass, e);
        }
        return null;
    }
}
