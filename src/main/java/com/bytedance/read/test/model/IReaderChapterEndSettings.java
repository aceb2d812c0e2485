/*
 * Declares the "reader_chapter_end_settings" group exposing one getter, backed by the
 * "reading_chapter_end_ad" key and parsed into model type a.
 */
package com.bytedance.read.test.model;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

@Settings(a = "reader_chapter_end_settings")
public interface IReaderChapterEndSettings extends ISettings {
    @AppSettingGetter
    @TypeConverter
    a getChapterEndModel();
}
