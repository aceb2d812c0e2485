// Stand-in for the ad download SDK: what is downloaded.
package com.ss.android.download.api.a;

public interface c {
    /** Download url. */
    String a();

    /** Id of the download (the ad id for an ad's app). */
    long b();
}
