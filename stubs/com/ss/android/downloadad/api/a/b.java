// Stand-in for the ad download SDK: event names of an ad's app download. The plain engine reports
// click, start, pause, continue, install and open under the click tag; it has no storage denials or
// failures to report.
package com.ss.android.downloadad.api.a;

public class b {
    public static final int LABEL_CLICK = 0;
    public static final int LABEL_START = 1;
    public static final int LABEL_PAUSE = 2;
    public static final int LABEL_CONTINUE = 3;
    public static final int LABEL_INSTALL = 4;
    public static final int LABEL_OPEN = 5;

    private final String clickTag;
    private final String[] labels;

    private b(String clickTag, String[] labels) {
        this.clickTag = clickTag;
        this.labels = labels;
    }

    public String getClickTag() {
        return clickTag;
    }

    /** The label of LABEL_CLICK ... LABEL_OPEN, or null when not set. */
    public String getLabel(int which) {
        return labels[which];
    }

    public static class a {
        private String clickTag;
        private final String[] labels = new String[6];

        /** Tag of click events. */
        public a a(String tag) {
            clickTag = tag;
            return this;
        }

        /** Tags of the other event kinds; the plain engine reports everything under the click tag. */
        public a b(String tag) {
            return this;
        }

        public a c(String tag) {
            return this;
        }

        public a d(String tag) {
            return this;
        }

        public a e(String tag) {
            return this;
        }

        public a f(String tag) {
            return this;
        }

        public a g(String tag) {
            return this;
        }

        public a h(String tag) {
            return this;
        }

        public a i(String tag) {
            return this;
        }

        public a l(String label) {
            labels[LABEL_CLICK] = label;
            return this;
        }

        public a m(String label) {
            labels[LABEL_START] = label;
            return this;
        }

        public a n(String label) {
            labels[LABEL_PAUSE] = label;
            return this;
        }

        public a o(String label) {
            labels[LABEL_CONTINUE] = label;
            return this;
        }

        public a p(String label) {
            labels[LABEL_INSTALL] = label;
            return this;
        }

        public a q(String label) {
            labels[LABEL_OPEN] = label;
            return this;
        }

        public a s(String label) {
            return this;
        }

        public a t(String label) {
            return this;
        }

        /** Download scene. */
        public a a(int scene) {
            return this;
        }

        public a a(boolean flag) {
            return this;
        }

        public a b(boolean flag) {
            return this;
        }

        public a d(boolean flag) {
            return this;
        }

        public b a() {
            return new b(clickTag, labels.clone());
        }
    }
}
