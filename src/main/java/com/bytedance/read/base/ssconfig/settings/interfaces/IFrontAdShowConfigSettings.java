/*
 * Declares the getter for the front ad display configuration, kept under storage key
 * "IFrontAdShowConfigSettings". IFrontAdShowConfigSettings$$Impl implements it and returns null
 * when nothing is stored or the text fails to parse.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.FrontAdShowConfig;

/**
 * The JSON key is "reading_front_ad_config" (registered in ConfigRegistrar).
 */
@Settings(storageKey = "IFrontAdShowConfigSettings")
public interface IFrontAdShowConfigSettings extends ISettings {
    @AppSettingGetter
    @TypeConverter
    FrontAdShowConfig getConfig();
}
