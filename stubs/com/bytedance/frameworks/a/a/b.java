package com.bytedance.frameworks.a.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's service registry (obfuscated name): keeps one implementation per
 * service interface.
 */
public class b {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /** Registers the implementation of a service interface. */
    public static <T> void a(Class<T> service, T implementation) {
        SERVICES.put(service, implementation);
    }
}
