/*
 * Declares the "Ssr_Optimize_Settings" group with one getter, read from the
 * "reading_ad_ssr_optimize_config" key and parsed as model type g.
 */
package com.bytedance.read.test.model;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

@Settings(a = "Ssr_Optimize_Settings")
public interface ISsrOptimizeSettings extends ISettings {
    @AppSettingGetter
    @TypeConverter
    g getModel();
}
