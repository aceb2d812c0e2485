/*
 * Immutable description of the host app, created only through the nested builder. Each builder
 * setter stores one field and returns the builder for chaining, and a() copies every field into a
 * new b. Unset fields stay null, and toString joins all fields into one line, printing "null" for
 * any that are missing.
 */
package com.ss.android.adwebview.base.api;

import android.content.Context;

/**
 * The host app: context, app id, channel, name and version.
 */
public class b {
    private final Context context;
    private final String aid;
    private final String channel;
    private final String appName;
    private final String version;
    private final String versionCode;

    /**
     * The constructor is private, so the builder's a() is the only way to make one, and later
     * builder changes don't reach an object already built.
     */
    private b(a builder) {
        context = builder.context;
        aid = builder.aid;
        channel = builder.channel;
        appName = builder.appName;
        version = builder.version;
        versionCode = builder.versionCode;
    }

    @Override
    public String toString() {
        return appName + " " + version + " (" + versionCode + ", aid " + aid + ", " + channel + ")";
    }

    public static class a {
        private Context context;
        private String aid;
        private String channel;
        private String appName;
        private String version;
        private String versionCode;

        /**
         * Overloaded with a(String); Java picks the overload by the argument's static type,
         * Context or String.
         */
        public a a(Context context) {
            this.context = context;
            return this;
        }

        /** App id. */
        public a b(String aid) {
            this.aid = aid;
            return this;
        }

        /** Channel. */
        public a c(String channel) {
            this.channel = channel;
            return this;
        }

        /** App name. */
        public a a(String appName) {
            this.appName = appName;
            return this;
        }

        /** Version name. */
        public a d(String version) {
            this.version = version;
            return this;
        }

        /** Version code. */
        public a e(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        /**
         * May be called repeatedly; each call makes a fresh b from the builder's current values.
         */
        public b a() {
            return new b(this);
        }
    }
}
