/*
 * Declares the reader text size setting, returned as type e under the @Settings value
 * "ReaderTextSizeConfig"; KEY_TEXT_SIZE_CONFIG holds the same key string its implementation writes
 * and reads.
 */
package com.bytedance.read.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.test.model.e;

@Settings(a = "ReaderTextSizeConfig")
public interface IReaderTextSizeConfig extends ISettings {
    String KEY_TEXT_SIZE_CONFIG = "reader_text_size_config";
    @AppSettingGetter
    @TypeConverter
    e getModel();
}
