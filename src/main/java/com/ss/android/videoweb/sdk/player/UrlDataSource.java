package com.ss.android.videoweb.sdk.player;

import com.ss.ttvideoengine.DataSource;

/**
 * Plays the address the player was given; an ad's video id that is already an address plays as
 * it is.
 */
public class UrlDataSource implements DataSource {
    private final String url;

    public UrlDataSource(String url) {
        this.url = url;
    }

    @Override
    public String getPlayUrl(String videoId) {
        return url;
    }
}
