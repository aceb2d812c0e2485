/*
 * Declares a settings group with the storage key "video_privilege_settings" and a single typed
 * getter; the implementation keys its version and token records by that key joined to this
 * interface's full name.
 */
package com.bytedance.read.base.ssconfig.settings.interfaces;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.base.ssconfig.model.VideoPrivilegeModel;

@Settings(storageKey = "video_privilege_settings")
public interface IVideoPrivilege extends ISettings {
    @AppSettingGetter
    @TypeConverter
    VideoPrivilegeModel getVideoPrivilegeModel();
}
