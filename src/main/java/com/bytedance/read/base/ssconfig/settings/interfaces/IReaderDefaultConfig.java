/*
 * Declares the reader_default_config setting under storage key ReaderDefaultConfig;
 * IReaderDefaultConfig$$Impl handles lookup and refresh.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.ReaderDefaultConfig;

@Settings(storageKey = "ReaderDefaultConfig")
public interface IReaderDefaultConfig extends ISettings {
    /**
     * Gives null while no parseable reader_default_config string is stored.
     */
    @AppSettingGetter
    @TypeConverter
    ReaderDefaultConfig getModel();
}
