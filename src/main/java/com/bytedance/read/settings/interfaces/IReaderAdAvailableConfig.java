/*
 * Declares one app setting, returned by getConfig as type a under the @Settings value
 * "IReaderAdAvailableConfig"; IReaderAdAvailableConfig$$Impl reads it from key
 * "reading_ad_available_config".
 */
package com.bytedance.read.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.settings.b.a;

@Settings(a = "IReaderAdAvailableConfig")
public interface IReaderAdAvailableConfig extends ISettings {
    @AppSettingGetter
    @TypeConverter
    a getConfig();
}
