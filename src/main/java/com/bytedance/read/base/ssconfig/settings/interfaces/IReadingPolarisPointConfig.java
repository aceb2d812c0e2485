/*
 * Declares the setting stored under reading_polaris_point_config with one getter that converts
 * stored JSON into a PolarisRedPointModel; with no default provider, the getter returns null when
 * nothing usable is stored.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.PolarisRedPointModel;

@Settings(storageKey = "reading_polaris_point_config")
public interface IReadingPolarisPointConfig extends ISettings {
    @AppSettingGetter
    @TypeConverter
    public PolarisRedPointModel getConfig();
}
