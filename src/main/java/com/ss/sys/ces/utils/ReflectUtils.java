package com.ss.sys.ces.utils;

import java.lang.reflect.Method;

/**
 * Calls a static method by class and method name.
 */
public class ReflectUtils {

    /**
     * An Integer argument also matches an int parameter. Returns the method's result, or null when
     * the class or a matching method is missing or the call throws.
     */
    public static Object invokeStatic(String className, String methodName, Object... args) {
        try {
            for (Method method : Class.forName(className).getDeclaredMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i] == int.class ? Integer.class : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
