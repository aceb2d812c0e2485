// Stand-in for the ad download SDK: download behaviour of an ad's app (modes, dialogs, multi-chunk).
// The plain engine has one behaviour, so the builder's values are accepted and not kept.
package com.ss.android.downloadad.api.a;

public class a implements com.ss.android.download.api.a.a_2 {

    private a() {
    }

    public static class a_2 {
        /** Download mode. */
        public a_2 a(int mode) {
            return this;
        }

        /** Link mode. */
        public a_2 b(int mode) {
            return this;
        }

        public a_2 c(int chunkCount) {
            return this;
        }

        public a_2 a(boolean flag) {
            return this;
        }

        public a_2 b(boolean flag) {
            return this;
        }

        public a_2 c(boolean flag) {
            return this;
        }

        public a_2 d(boolean flag) {
            return this;
        }

        public a a() {
            return new a();
        }
    }
}
