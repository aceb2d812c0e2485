/*
 * Declares the reader default setting, returned as type d under the @Settings value
 * "ReaderDefaultConfig"; KEY_DEFAULT_CONFIG holds the same key string the implementation writes
 * and reads.
 */
package com.bytedance.read.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.test.model.d;

@Settings(a = "ReaderDefaultConfig")
public interface IReaderDefaultConfig extends ISettings {
    String KEY_DEFAULT_CONFIG = "reader_default_config";
    @AppSettingGetter
    @TypeConverter
    d getModel();
}
