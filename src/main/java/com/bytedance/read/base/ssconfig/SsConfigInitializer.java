/*
 * Runs startup configuration in a fixed order: ConfigRegistrar first, which calls b.a and
 * registers every settings key, then SettingsInitializer with the same application.
 */
package com.bytedance.read.base.ssconfig;

import android.app.Application;

import com.bytedance.read.base.ssconfig.init.ConfigRegistrar;
import com.bytedance.read.base.ssconfig.settings.SettingsInitializer;

public class SsConfigInitializer {

    public void initialize(Application application) {
        new ConfigRegistrar().initialize(application);
        new SettingsInitializer().initialize(application);
    }
}
