package com.ss.android.adwebview;

import android.support.annotation.Nullable;

import com.ss.android.adwebview.base.api.b;
import com.ss.android.adwebview.base.api.c;
import com.ss.android.adwebview.base.api.d;
import com.ss.android.adwebview.base.api.f;
import com.ss.android.adwebview.base.api.g;

import org.json.JSONObject;

/**
 * Setup of the ad web view: the host hands in a factory (a(b)); its configuration (a) is built
 * the first time a landing page needs it. The event tracker, the schema handler and the settings
 * JSON are what the pages use.
 */
public class e {
    private static final e INSTANCE = new e();
    private b factory;
    private a config;

    public static e a() {
        return INSTANCE;
    }

    public synchronized void a(b factory) {
        this.factory = factory;
        this.config = null;
    }

    @Nullable
    private synchronized a getConfig() {
        if (config == null && factory != null) {
            config = factory.a();
        }
        return config;
    }

    @Nullable
    public d getTracker() {
        a config = getConfig();
        return config == null ? null : config.tracker;
    }

    @Nullable
    public g getSchemaHandler() {
        a config = getConfig();
        return config == null ? null : config.schemaHandler;
    }

    @Nullable
    public JSONObject getSettings() {
        a config = getConfig();
        return config == null ? null : config.settings;
    }

    /**
     * Builds the configuration.
     */
    public interface b {
        a a();
    }

    /**
     * The configuration: app, user, events, links to other apps, settings, and the helpers for
     * dialogs, network and WeChat.
     */
    public static class a {
        private final com.ss.android.adwebview.base.api.b appConfig;
        private final com.ss.android.adwebview.base.api.a adInfo;
        private final d tracker;
        private final g schemaHandler;
        private final JSONObject settings;
        private c dialogFactory;
        private f network;
        private com.ss.android.adwebview.thirdlib.a.b wxApiProvider;

        public a(com.ss.android.adwebview.base.api.b appConfig, com.ss.android.adwebview.base.api.a adInfo,
                 d tracker, g schemaHandler, JSONObject settings) {
            this.appConfig = appConfig;
            this.adInfo = adInfo;
            this.tracker = tracker;
            this.schemaHandler = schemaHandler;
            this.settings = settings;
        }

        public a a(c dialogFactory) {
            this.dialogFactory = dialogFactory;
            return this;
        }

        public a a(f network) {
            this.network = network;
            return this;
        }

        public a a(com.ss.android.adwebview.thirdlib.a.b wxApiProvider) {
            this.wxApiProvider = wxApiProvider;
            return this;
        }
    }
}
