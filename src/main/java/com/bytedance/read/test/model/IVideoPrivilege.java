/*
 * Declares the "video_privilege_settings" group with one getter, which reads the "jiliVideoConfig"
 * key and parses it into model type h.
 */
package com.bytedance.read.test.model;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

@Settings(a = "video_privilege_settings")
public interface IVideoPrivilege extends ISettings {

    @AppSettingGetter
    @TypeConverter
    h getVideoPrivilegeModel();

}
