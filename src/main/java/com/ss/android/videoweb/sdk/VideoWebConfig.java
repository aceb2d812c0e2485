package com.ss.android.videoweb.sdk;

/**
 * What the video landing page shows: the ad, the title of its page, the video and its size, and
 * whether it starts muted.
 */
public class VideoWebConfig {
    private final long adId;
    private final String logExtra;
    private final String title;
    private final String videoId;
    private final int videoWidth;
    private final int videoHeight;
    private boolean muted;

    public VideoWebConfig(long adId, String logExtra, String title, String videoId, int videoWidth, int videoHeight) {
        this.adId = adId;
        this.logExtra = logExtra;
        this.title = title;
        this.videoId = videoId;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public long getAdId() {
        return adId;
    }

    public String getLogExtra() {
        return logExtra;
    }

    /**
     * The page title given to the constructor; the sliding panel shows it in its title bar.
     */
    public String getWebUrl() {
        return title;
    }

    /**
     * The video id, which the player's data source turns into an address.
     */
    public String getVideoUrl() {
        return videoId;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public String toString() {
        return "VideoWebConfig{adId=" + adId + ", title='" + title + "', videoId='" + videoId + "'}";
    }
}
