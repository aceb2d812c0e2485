// Stand-in for the video engine: listener of fetched video models. The MediaPlayer-based engine plays
// addresses from its DataSource and fetches no models, so it never calls it.
package com.ss.ttvideoengine;

public interface i {
    /** Returns true when the listener takes over the model. */
    boolean a(com.ss.ttvideoengine.c.g videoModel);
}
