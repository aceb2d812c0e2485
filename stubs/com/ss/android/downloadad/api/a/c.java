// Stand-in for the ad download SDK: an ad's app to download.
package com.ss.android.downloadad.api.a;

import com.ss.android.download.api.b.b;

import java.util.List;

public class c implements com.ss.android.download.api.a.c {
    private final long id;
    private final String url;
    private final String logExtra;
    private final String packageName;
    private final String appName;
    private final b deepLink;

    private c(a builder) {
        id = builder.id;
        url = builder.url;
        logExtra = builder.logExtra;
        packageName = builder.packageName;
        appName = builder.appName;
        deepLink = builder.deepLink;
    }

    @Override
    public String a() {
        return url;
    }

    @Override
    public long b() {
        return id;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public b getDeepLink() {
        return deepLink;
    }

    public static class a {
        private long id;
        private String url;
        private String logExtra;
        private String packageName;
        private String appName;
        private b deepLink;

        /** Ad id. */
        public a a(long id) {
            this.id = id;
            return this;
        }

        public a a(String logExtra) {
            this.logExtra = logExtra;
            return this;
        }

        /** Download url. */
        public a d(String url) {
            this.url = url;
            return this;
        }

        public a b(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public a e(String appName) {
            this.appName = appName;
            return this;
        }

        public a a(b deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        /** Whether it is an ad; every model the app builds is one. */
        public a a(boolean isAd) {
            return this;
        }

        /** Whether to show a notification; the plain engine shows none. */
        public a b(boolean showNotification) {
            return this;
        }

        /** Click track urls; the app reports them itself, the plain engine tracks nothing. */
        public a a(List<String> clickTrackUrls) {
            return this;
        }

        public c a() {
            return new c(this);
        }
    }
}
