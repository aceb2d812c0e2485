/*
 * Declares the text-size setting under storage key ReaderTextSizeConfig;
 * IReaderTextSizeConfig$$Impl does the lookup and refresh.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.ReaderTextSizeConfig;

@Settings(storageKey = "ReaderTextSizeConfig")
public interface IReaderTextSizeConfig extends ISettings {
    /**
     * Returns null while no parseable reader_text_size_config string is stored.
     */
    @AppSettingGetter
    @TypeConverter
    ReaderTextSizeConfig getModel();
}
