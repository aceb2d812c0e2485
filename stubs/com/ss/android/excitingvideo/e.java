// Stand-in for the exciting-video (reward video) SDK: download status of an ad's app.
package com.ss.android.excitingvideo;

public interface e {
    /** Idle. */
    void a();

    /** Started. */
    void b();

    /** Downloading, percent done. */
    void a(int percent);

    /** Paused, percent done. */
    void b(int percent);

    /** Finished. */
    void c();

    /** Failed. */
    void d();
}
