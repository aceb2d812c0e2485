// Stand-in for the video engine: where the engine gets the address of a video id from.
package com.ss.ttvideoengine;

public interface DataSource {
    /** The address (http, https, file or content url, or a file path) to play videoId from. */
    String getPlayUrl(String videoId);
}
