/*
 * Declares the "readingSplashAD" settings group with one getter, served from the
 * "reading_splash_ad" key and parsed into model type f.
 */
package com.bytedance.read.test.model;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

@Settings(a = "readingSplashAD")
public interface IReadingSplashAD extends ISettings {
   @AppSettingGetter
   @TypeConverter
   f getSplashADConfig();
}
