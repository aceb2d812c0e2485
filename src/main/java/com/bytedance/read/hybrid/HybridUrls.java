/*
 * Supplies the links of the app's built-in web pages. It prefers a value from remote settings and
 * falls back to a hard-coded link when settings give none. One lazily created instance holds the
 * fallback links. Each getter asks the settings for its model again on every call rather than
 * caching it, so every call reads the settings as they stand at that moment.
 */
package com.bytedance.read.hybrid;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.base.ssconfig.model.WebUrlConfigModel;
import com.bytedance.read.base.ssconfig.settings.interfaces.IWebUrlConfig;

/**
 * description :WebviewUrl处理类
 */

public class HybridUrls {

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile HybridUrls instance = null;

    /**
     * Fallback links; each wraps a percent-encoded page address in the app's own webview scheme
     * and is returned unchanged.
     */
    String privacyUrl = "tomato1505://webview/?url=https%3A%2F%2Fweb.reader.example%2Freading_online%2Fevents%2Fprivacy.html";
    String agreementUrl = "tomato1505://webview/?url=https%3A%2F%2Fweb.reader.example%2Freading_online%2Fevents%2Fagreement.html";
    String helpUrl = "tomato1505://webview/?url=https%3a%2f%2fweb.reader.example%2freading_offline%2fwebview%2fhelp.html&hideLoading=1";
    String feedbackUrl ="tomato1505://webview?url=https%3a%2f%2fweb.reader.example%2freading_offline%2fwebview%2ffeedback.html&hideLoading=1";
    String chapterEndUrl = "tomato1505://webview?url=https%3a%2f%2fweb.reader.example%2freading_offline%2fwebview%2fchapter-end.html&hideLoading=1";

    private HybridUrls() {
    }

    public static HybridUrls getInstance() {
        // The first check skips the lock once the instance exists. The second check, made under
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (HybridUrls.class) {
                if (instance == null) {
                    instance = new HybridUrls();
                }
            }
        }
        return instance;
    }

    /**
     * Can be null; every getter below checks for that before it reads a field.
     */
    private WebUrlConfigModel getConfigModel() {
        return SettingsManager.obtain(IWebUrlConfig.class).getWebUrlConfigModel();
    }

    public String getChapterEndUrl() {
        WebUrlConfigModel configModel = getConfigModel();
        // A null model and an empty string are treated alike: if settings give chapterEndUrl as
        // "", the hard-coded link is returned.
        if (configModel != null && !StringUtils.isEmpty(configModel.chapterEndUrl)) {
            return configModel.chapterEndUrl;
        }
        return chapterEndUrl;
    }

    /** The help page: the one from settings when given, else the built-in one. */
    public String getHelpUrl() {
        WebUrlConfigModel configModel = getConfigModel();
        if (configModel != null && !StringUtils.isEmpty(configModel.helpUrl)) {
            return configModel.helpUrl;
        }
        return helpUrl;
    }

    /** The feedback page: the one from settings when given, else the built-in one. */
    public String getFeedbackUrl() {
        WebUrlConfigModel configModel = getConfigModel();
        if (configModel != null && !StringUtils.isEmpty(configModel.feedbackUrl)) {
            return configModel.feedbackUrl;
        }
        return feedbackUrl;
    }
}
