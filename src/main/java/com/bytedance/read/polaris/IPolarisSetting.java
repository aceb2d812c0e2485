package com.bytedance.read.polaris;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

/**
 * The rewards tasks of the settings answer (key "reading_polaris_setting"): reading, shelf and
 * permission tasks. Null until the server's answer has held the key.
 */
@Settings(storageKey = "reading_polaris_setting_config")
public interface IPolarisSetting extends ISettings {
    @AppSettingGetter
    @TypeConverter
    PolarisSetting getPolarisSetting();
}
