/*
 * Settings interface kept under the storage key "inspire_video_settings". Its single getter
 * returns the inspire video config model, which the generated implementation reads from the
 * "reading_jili_video_config" entry.
 */
package com.bytedance.read.ad.exciting.video;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;
import com.bytedance.read.ad.exciting.video.inspire.InspireConfigModel;

@Settings(storageKey = "inspire_video_settings")
public interface IInspireSettings extends ISettings {

    /**
     * @return 广告激励视频配置项
     */
    @AppSettingGetter
    @TypeConverter()
    InspireConfigModel getInspireConfigModel();

}
