// Stand-in for the downloader library: installs its configuration.
package com.ss.android.socialbase.downloader.downloader;

public final class g {
    private static h configuration;

    private g() {
    }

    public static synchronized void a(h config) {
        configuration = config;
    }

    public static synchronized h getConfiguration() {
        return configuration;
    }
}
