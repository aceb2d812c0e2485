package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.ReaderNoAdModel;

/**
 * The JSON key is "reading_ad_available_config": whether the reader drops ads for the listed
 * channels.
 */
@Settings(storageKey = "IReaderAdAvailableConfig")
public interface IReaderAdAvailableConfig extends ISettings {
    @AppSettingGetter
    @TypeConverter
    ReaderNoAdModel getConfig();
}
