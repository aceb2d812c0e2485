// Stand-in for the maker's account SDK: SDK setup (com.ss.android.account.c_2): keeps the app's
// dependencies (host, context, network).
package com.ss.android.account;

public class c_2 {
    private static volatile com.ss.android.b dependencies;

    public static void a(com.ss.android.b dependencies) {
        c_2.dependencies = dependencies;
    }

    public static void a(com.ss.android.account.a.a.a configProvider) {
        // The stand-in has no account configuration to take.
    }

    public static com.ss.android.b getDependencies() {
        return dependencies;
    }
}
