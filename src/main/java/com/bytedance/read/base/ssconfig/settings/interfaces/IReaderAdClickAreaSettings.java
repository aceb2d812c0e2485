/*
 * Declares the reader_ad_click_area setting under the storage key IReaderAdClickAreaSettings;
 * IReaderAdClickAreaSettings$$Impl does the reading and refreshing.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.ClickAreaModel;

@Settings(storageKey = "IReaderAdClickAreaSettings")
public interface IReaderAdClickAreaSettings extends ISettings {
    /**
     * Returns null when nothing parseable has been stored.
     */
    @AppSettingGetter
    @TypeConverter
    ClickAreaModel getModel();
}
