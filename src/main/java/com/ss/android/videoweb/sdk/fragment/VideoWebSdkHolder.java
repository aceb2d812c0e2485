/*
 * Process-wide singleton holding the SDK, config, event logger and web helper that
 * VideoWebAdFragment reads. Every field stays null until its setter runs. The setters are plain
 * assignments without synchronization, so values should be set before the fragment reads them.
 */
package com.ss.android.videoweb.sdk.fragment;

import com.ss.android.videoweb.sdk.AdEventLogger;
import com.ss.android.videoweb.sdk.AdWebHelper;
import com.ss.android.videoweb.sdk.VideoWebConfig;
import com.ss.android.videoweb.sdk.VideoWebSdk;

public class VideoWebSdkHolder {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final VideoWebSdkHolder instance = new VideoWebSdkHolder();
    private AdWebHelper webHelper;

    public static VideoWebSdkHolder getInstance() {
        return instance;
    }

    /**
     * Private, so the static instance is the only one.
     */
    private VideoWebSdkHolder() {
    }

    private AdEventLogger eventLogger;
    private VideoWebSdk sdk;

    public AdEventLogger getEventLogger() {
        return eventLogger;
    }

    public void setEventLogger(AdEventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    public VideoWebSdk getSdk() {
        return sdk;
    }

    public void setSdk(VideoWebSdk sdk) {
        this.sdk = sdk;
    }

    private VideoWebConfig config;

    public VideoWebConfig getConfig() {
        return config;
    }

    public void setConfig(VideoWebConfig config) {
        this.config = config;
    }

    public AdWebHelper getWebHelper() {
        return webHelper;
    }

    public void setWebHelper(AdWebHelper webHelper) {
        this.webHelper = webHelper;
    }
}
