/*
 * Collects the host's dependencies through a Builder and fixes them into final fields at build().
 * Only the application must be given up front, and the environment starts as RELEASE.
 */
package com.bytedance.polaris.depend;

import android.app.Application;

/**
 * What the host hands to {@link Polaris#init}: its application, its PolarisApi, the opener for
 * rewards pages, its share support and the build environment.
 */
public class PolarisInitConfig {
    /**
     * These fields are package-private and final, so only code in this package reads them, and
     * nothing changes them after build().
     */
    final Application application;
    final PolarisApi api;
    final PolarisUrlOpener urlOpener;
    final Object shareDepend;
    final PolarisEnv env;

    private PolarisInitConfig(Builder builder) {
        application = builder.application;
        api = builder.api;
        urlOpener = builder.urlOpener;
        shareDepend = builder.shareDepend;
        env = builder.env;
    }

    public static class Builder {
        private final Application application;
        private PolarisApi api;
        private PolarisUrlOpener urlOpener;
        private Object shareDepend;
        /**
         * This stays RELEASE unless setEnv is called, so by default PolarisLog.d prints nothing.
         */
        private PolarisEnv env = PolarisEnv.RELEASE;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setApi(PolarisApi api) {
            this.api = api;
            return this;
        }

        public Builder setUrlOpener(PolarisUrlOpener urlOpener) {
            this.urlOpener = urlOpener;
            return this;
        }

        public Builder setShareDepend(Object shareDepend) {
            this.shareDepend = shareDepend;
            return this;
        }

        public Builder setEnv(PolarisEnv env) {
            this.env = env;
            return this;
        }

        /**
         * Copies the builder's values at this moment, so setters called later don't change a
         * config already built. Any setter that was never called leaves its field null.
         */
        public PolarisInitConfig build() {
            return new PolarisInitConfig(this);
        }
    }
}
