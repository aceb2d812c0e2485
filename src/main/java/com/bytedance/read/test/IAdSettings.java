/*
 * Declares the "adSetting" settings group with one getter; IAdSettings$$Impl backs it with the
 * "reading_ad" key, parsed into model type c.
 */
package com.bytedance.read.test;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.test.model.c;

@Settings(a = "adSetting")
public interface IAdSettings extends ISettings {
    @AppSettingGetter
    @TypeConverter
    c getAdConfig();
}
