/*
 * Declares the single app setting returned as a VideoPlayUnitModel, grouped under storage key
 * "inspire_video_unit_settings"; IInspireUnitSettings$$Impl implements it and records its update
 * token under that same key.
 */
package com.bytedance.read.ad.exciting.video;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.ad.exciting.video.inspire.VideoPlayUnitModel;

@Settings(storageKey = "inspire_video_unit_settings")
public interface IInspireUnitSettings extends ISettings {
    @AppSettingGetter
    @TypeConverter
    VideoPlayUnitModel getVideoPlayUnitModel();
}
