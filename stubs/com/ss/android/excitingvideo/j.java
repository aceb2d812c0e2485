// Stand-in for the exciting-video (reward video) SDK: outcome of an image load.
package com.ss.android.excitingvideo;

public interface j {
    /** Failed. */
    void a();

    /** Loaded. */
    void b();
}
