/*
 * Declares the setting stored under Ssr_Optimize_Settings with one getter that converts stored
 * JSON into an SsrOptimizeConfig; with no default provider, the getter returns null when nothing
 * is stored.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.SsrOptimizeConfig;

@Settings(storageKey = "Ssr_Optimize_Settings")
public interface ISsrOptimizeSettings extends ISettings {
    @AppSettingGetter
    @TypeConverter
    SsrOptimizeConfig getModel();
}
