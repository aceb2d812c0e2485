// Stand-in for the ad download SDK: short state of a download, as listeners see it.
package com.ss.android.download.api.b;

public class e {
    /** Total bytes. */
    public long c;
    /** Bytes done. */
    public long d;
    /** Path of the downloaded file. */
    public String e;

    public e(long total, long current, String path) {
        c = total;
        d = current;
        e = path;
    }
}
