/*
 * Prepares remote settings at startup by first passing the application, three flags and four
 * callback objects to b.a. It then registers each reader settings key with SettingsRegistry,
 * together with its Gson model class and settings interface. The callbacks parse JSON through
 * JsonUtils, log messages through AppLog.i and transform a URL, returning an empty string when
 * that step fails. Registration has to finish before ReadingSettings is read, because lookups take
 * their model and interface classes from these entries.
 */
package com.bytedance.read.base.ssconfig.init;

import android.app.Application;

import com.bytedance.dataplatform.b;
import com.bytedance.dataplatform.e;
import com.bytedance.dataplatform.f;
import com.bytedance.dataplatform.g;
import com.bytedance.read.base.ssconfig.SettingsRegistry;
import com.bytedance.read.base.ssconfig.model.BookEndConfigModel;
import com.bytedance.read.base.ssconfig.model.ChapterEndModel;
import com.bytedance.read.base.ssconfig.model.ClickAreaModel;
import com.bytedance.read.base.ssconfig.model.FrontAdShowConfig;
import com.bytedance.read.base.ssconfig.model.PolarisRedPointModel;
import com.bytedance.read.base.ssconfig.model.ReaderDefaultConfig;
import com.bytedance.read.base.ssconfig.model.ReaderTextSizeConfig;
import com.bytedance.read.base.ssconfig.model.ReadingSplashAd;
import com.bytedance.read.base.ssconfig.model.SsrOptimizeConfig;
import com.bytedance.read.base.ssconfig.model.TtsDailyFirstModel;
import com.bytedance.read.base.ssconfig.model.VideoPrivilegeModel;
import com.bytedance.read.base.ssconfig.settings.interfaces.IBookEndConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IFrontAdShowConfigSettings;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReaderAdClickAreaSettings;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReaderChapterEndSettings;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReaderDefaultConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReaderTextSizeConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReadingPolarisPointConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReadingSplashAD;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReadingTtsEverydayFirstSettings;
import com.bytedance.read.base.ssconfig.settings.interfaces.ISsrOptimizeSettings;
import com.bytedance.read.base.ssconfig.settings.interfaces.IVideoPrivilege;
import com.bytedance.read.polaris.IPolarisSetting;
import com.bytedance.read.polaris.PolarisSetting;
import com.bytedance.read.reader.util.JsonUtils;
import com.ss.android.common.applog.AppLog;

public class ConfigRegistrar {

    public void initialize(Application application) {
        initDataPlatform(application);
        registerSettings();
    }

    /**
     * 注册settings的key及其对应的模型类和settings接口
     */
    private void registerSettings() {
        //开屏广告
        SettingsRegistry.register("reading_splash_ad", ReadingSplashAd.class, IReadingSplashAD.class);
        // 扩展点击区域
        SettingsRegistry.register("reader_ad_click_area", ClickAreaModel.class, IReaderAdClickAreaSettings.class);

        // The model limits how many ad requests are sent within a time window, and
        // ReadingSettings.getSsrOptimizeConfig reads this exact key.
        SettingsRegistry.register("reading_ad_ssr_optimize_config", SsrOptimizeConfig.class, ISsrOptimizeSettings.class);
        // 阅读器默认setting
        SettingsRegistry.register("reader_default_config", ReaderDefaultConfig.class, IReaderDefaultConfig.class);
        // 阅读器字体大小配置
        SettingsRegistry.register("reader_text_size_config", ReaderTextSizeConfig.class, IReaderTextSizeConfig.class);
        // This key maps to FrontAdShowConfig, which holds the chapter start index and interval,
        // not to FrontAdConfig.
        SettingsRegistry.register("reading_front_ad_config", FrontAdShowConfig.class, IFrontAdShowConfigSettings.class);
        //书籍结尾配置
        SettingsRegistry.register("book_end_inspires_books", BookEndConfigModel.class, IBookEndConfig.class);
        // The camel-case key must stay identical to the one used in
        // ReadingSettings.getVideoPrivilegeConfig.
        SettingsRegistry.register("jiliVideoConfig", VideoPrivilegeModel.class, IVideoPrivilege.class);
        //章节末尾配置
        SettingsRegistry.register("reading_chapter_end_ad_v2", ChapterEndModel.class, IReaderChapterEndSettings.class);
        //小红点配置
        SettingsRegistry.register("reading_polaris_tab_red_point", PolarisRedPointModel.class, IReadingPolarisPointConfig.class);
        // The model reads reading_tts_everyday_first_time into a single string field.
        SettingsRegistry.register("reading_tts_everyday_first",TtsDailyFirstModel.class, IReadingTtsEverydayFirstSettings.class);
        // Rewards tasks (reading, shelf, permission).
        SettingsRegistry.register("reading_polaris_setting", PolarisSetting.class, IPolarisSetting.class);
    }

    /**
     * 初始化dataPlatform
     *
     * @param application
     */
    private void initDataPlatform(Application application) {
        // Arguments are positional: three flags, an empty g, then the JSON parser, the logger and
        // the URL callback written out below.
        b.a(application, false, false, true, new g() {
            }, new f() {
                @Override
                public <T> T a(String json, Class<T> cls) {
                    return JsonUtils.fromJson(json, cls);
                }
            }, new com.bytedance.dataplatform.d() {
                @Override
                public void a(String message) {
                    AppLog.i(message);
                }
            }
            , new e() {
                @Override
                public String a(String url) {
                    // AppLog.a sits outside the try, so an exception from it propagates; only a
                    // failure in c.a is caught and turned into an empty string.
                    String urlWithParams = AppLog.a(url, true);
                    try {
                        return com.ss.android.common.util.c.a(-1, urlWithParams);
                    } catch (Exception e) {
                        return "";
                    }
                }
            }
        );
    }
}
