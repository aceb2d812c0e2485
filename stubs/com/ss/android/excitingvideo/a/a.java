// Stand-in for the exciting-video (reward video) SDK: the ad model handed to the app's actions.
package com.ss.android.excitingvideo.a;

public class a {
    private final long id;
    private final String logExtra;

    public a(long id, String logExtra) {
        this.id = id;
        this.logExtra = logExtra;
    }

    public long b() {
        return id;
    }

    public String g() {
        return logExtra;
    }

    /** Package name of the ad's app; the plain ads advertise none. */
    public String m() {
        return "";
    }

    /** Name of the ad's app; the plain ads advertise none. */
    public String o() {
        return "";
    }

    /** Intercept flag for the ad's web page; 0, nothing is intercepted. */
    public int p() {
        return 0;
    }
}
