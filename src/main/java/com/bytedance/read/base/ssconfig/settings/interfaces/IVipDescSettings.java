/*
 * Declares the settings getter for the "reading_vip_card_config" storage key, whose JSON is
 * converted to a VipRightsModel; the generated IVipDescSettings$$Impl class provides its caching
 * and updates.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.VipRightsModel;

@Settings(storageKey = "reading_vip_card_config")
public interface IVipDescSettings extends ISettings {
    @AppSettingGetter()
    @TypeConverter
    VipRightsModel getVipRightsModel();
}
