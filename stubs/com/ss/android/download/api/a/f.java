// Stand-in for the ad download SDK: a plain file download request.
package com.ss.android.download.api.a;

public class f implements c {
    private final String url;
    private final String fileName;

    private f(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public String a() {
        return url;
    }

    /** The id is the url's hash, so one url is one download. */
    @Override
    public long b() {
        return url == null ? 0 : url.hashCode();
    }

    public String getFileName() {
        return fileName;
    }

    public static class a {
        private String url;
        private String fileName;

        public a a(String url) {
            this.url = url;
            return this;
        }

        public a b(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /** Whether to show a notification; the plain engine shows none. */
        public a b(boolean showNotification) {
            return this;
        }

        /** Whether to install when done; the plain engine installs nothing. */
        public a c(boolean autoInstall) {
            return this;
        }

        public f a() {
            return new f(url, fileName);
        }
    }
}
