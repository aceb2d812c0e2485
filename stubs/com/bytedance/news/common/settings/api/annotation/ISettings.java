// Stand-in for the maker's settings library: a settings interface, implemented by its
// <Interface>$$Impl class, which takes the settings answer in updateSettings (null: reload the
// locally cached answer when needed).
package com.bytedance.news.common.settings.api.annotation;

import com.bytedance.news.common.settings.api.SettingsData;

public interface ISettings {
    void updateSettings(SettingsData settingsData);
}
