/*
 * Declares the chapter-end setting, stored under reader_chapter_end_settings, whose lookup and
 * refresh are done by IReaderChapterEndSettings$$Impl.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.ChapterEndModel;

@Settings(storageKey = "reader_chapter_end_settings")
public interface IReaderChapterEndSettings extends ISettings {
    /**
     * Yields null until a parseable reading_chapter_end_ad_v2 string has been stored.
     */
    @AppSettingGetter
    @TypeConverter
    ChapterEndModel getChapterEndModel();
}
