/*
 * Declares the setting stored under reading_tts_everyday_first with one getter that converts
 * stored JSON into a TtsDailyFirstModel; with no default provider, the getter returns null when
 * nothing usable is stored.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.TtsDailyFirstModel;

@Settings(storageKey = "reading_tts_everyday_first")
public interface IReadingTtsEverydayFirstSettings extends ISettings {
    @AppSettingGetter
    @TypeConverter
    TtsDailyFirstModel getTTSDailyFirstModel();
}
