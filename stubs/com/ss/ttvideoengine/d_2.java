// Stand-in for the video engine: outcome of a seek.
package com.ss.ttvideoengine;

public interface d_2 {
    /** completed is false when the seek could not be done yet (it then applies on start). */
    void b(boolean completed);
}
