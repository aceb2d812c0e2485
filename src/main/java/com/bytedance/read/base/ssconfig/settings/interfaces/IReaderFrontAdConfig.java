/*
 * Declares the front-ad setting under storage key I_Reader_Front_Ad_Config, with a default used
 * when nothing has been stored yet.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.DefaultValueProvider;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.FrontAdConfig;

@Settings(storageKey = "I_Reader_Front_Ad_Config")
public interface IReaderFrontAdConfig extends ISettings {
    @AppSettingGetter
    @DefaultValueProvider
    @TypeConverter
    FrontAdConfig getConfig();

    /**
     * Supplies FrontAdConfig.createDefault() when Storage has no reading_for_front_ad entry; the
     * Impl obtains it through InstanceCache with its own creator and caches the result.
     */
    class DefaultConfigProvider {
        public FrontAdConfig provide() {
            return FrontAdConfig.createDefault();
        }
    }
}
