/*
 * Declares the "IReaderAdClickAreaSettings" group with one getter, implemented by reading the
 * "reader_ad_click_area" key and parsing it as type b.
 */
package com.bytedance.read.test.model;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

@Settings(a = "IReaderAdClickAreaSettings")
public interface IReaderAdClickAreaSettings extends ISettings {
    @AppSettingGetter
    @TypeConverter
    b getModel();
}
