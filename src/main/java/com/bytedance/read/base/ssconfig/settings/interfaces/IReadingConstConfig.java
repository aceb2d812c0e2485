/*
 * Declares the setting kept under the ReadingConstConfig storage key, with one getter that
 * converts stored JSON into a ReaderExpireConfig and falls back to a default from
 * ConstConfigFactory when nothing is stored.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.DefaultValueProvider;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.ReaderExpireConfig;

@Settings(storageKey = "ReadingConstConfig")
public interface IReadingConstConfig extends ISettings {

    @AppSettingGetter
    @DefaultValueProvider
    @TypeConverter
    ReaderExpireConfig getConstConfig();

    /**
     * The implementation obtains this through InstanceCache; createDefault hands off to
     * ReaderExpireConfig.createDefault.
     */
    class ConstConfigFactory {
        public ReaderExpireConfig createDefault() {
            return ReaderExpireConfig.createDefault();
        }
    }
}
