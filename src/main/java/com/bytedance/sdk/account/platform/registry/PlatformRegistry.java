/*
 * Keeps one Platform instance per class key in a static concurrent map, so any thread can register
 * an implementation and later look it up by the same class.
 */
package com.bytedance.sdk.account.platform.registry;

import com.bytedance.sdk.account.platform.api.Platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformRegistry {
    private static Map<Class, Platform> platforms = new ConcurrentHashMap();

    public static <T extends Platform> T getPlatform(Class<T> platformType) {
        // Returns null when nothing was registered under exactly this class; the cast to T is
        // unchecked.
        return (T) platforms.get(platformType);
    }

    public static <T extends Platform> void register(Class<T> platformType, T platform) {
        platforms.put(platformType, platform);
    }
}
