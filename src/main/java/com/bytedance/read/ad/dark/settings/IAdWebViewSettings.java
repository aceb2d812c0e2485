package com.bytedance.read.ad.dark.settings;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;

import org.json.JSONObject;

/**
 * The ad web view's settings ("ad_webview_config"), handed to it at start.
 */
@Settings(storageKey = "IAdWebViewSettings")
public interface IAdWebViewSettings extends ISettings {
    /**
     * Null when the server gave none.
     */
    @AppSettingGetter
    JSONObject getAdWebViewConfig();
}
