package com.bytedance.read.base.ssconfig;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.base.ssconfig.model.VipRightsModel;
import com.bytedance.read.base.ssconfig.settings.interfaces.IVipDescSettings;

/**
 * Remote app configuration read through the settings library.
 */
public class AppConfig {
    /** The VIP card configuration, null when the server gives none. */
    public static VipRightsModel getVipConfig() {
        return SettingsManager.obtain(IVipDescSettings.class).getVipRightsModel();
    }
}
