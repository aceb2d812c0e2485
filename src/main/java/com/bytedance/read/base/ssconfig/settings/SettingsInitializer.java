package com.bytedance.read.base.ssconfig.settings;

import android.app.Application;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.read.app.AppConfig;
import com.bytedance.read.base.utils.Logger2;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Starts the settings library on the application and asks the server for the current settings;
 * until the answer comes, the settings interfaces give the locally cached values.
 */
public class SettingsInitializer {

    public void initialize(Application application) {
        SettingsManager.init(application);
        SettingsManager.fetchSettings(AppConfig.getApiHost() + "reading/settings/v1/").subscribe(new Action() {
            @Override
            public void run() {
                Logger2.info("settings updated");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger2.warn("settings request failed: %s", throwable);
            }
        });
    }
}
