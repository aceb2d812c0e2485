/*
 * Declares the setting stored under readingSplashAD with a single getter that converts stored JSON
 * into a ReadingSplashAd; with no default provider, the getter returns null when nothing is
 * stored.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.ReadingSplashAd;

@Settings(storageKey = "readingSplashAD")
public interface IReadingSplashAD extends ISettings {

    @AppSettingGetter
    @TypeConverter
    ReadingSplashAd getSplashADConfig();
}
