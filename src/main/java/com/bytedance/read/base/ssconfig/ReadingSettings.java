/*
 * Exposes each reader-related remote setting as a static accessor that passes a fixed key to
 * SettingsRegistry.getSettings(key). That call uses the model class registered for the key in
 * ConfigRegistrar, and the generic return type takes its type from the caller's declared result.
 * The nullable getters return null when neither lookup path yields a value, while the two boolean
 * helpers turn a missing model into false. Each key here matches a key registered in
 * ConfigRegistrar, character for character.
 */
package com.bytedance.read.base.ssconfig;

import android.support.annotation.Nullable;

import com.bytedance.read.base.ssconfig.model.ChapterEndModel;
import com.bytedance.read.base.ssconfig.model.BookEndConfigModel;
import com.bytedance.read.base.ssconfig.model.ClickAreaModel;
import com.bytedance.read.base.ssconfig.model.FrontAdShowConfig;
import com.bytedance.read.base.ssconfig.model.PolarisRedPointModel;
import com.bytedance.read.base.ssconfig.model.ReaderDefaultConfig;
import com.bytedance.read.base.ssconfig.model.ReaderTextSizeConfig;
import com.bytedance.read.base.ssconfig.model.ReadingSplashAd;
import com.bytedance.read.base.ssconfig.model.SsrOptimizeConfig;
import com.bytedance.read.base.ssconfig.model.TtsDailyFirstModel;
import com.bytedance.read.base.ssconfig.model.VideoPrivilegeModel;

/**
 * 阅读器相关的settings配置
 */
public class ReadingSettings {
    @Nullable
    public static ReadingSplashAd getReadingSplashAd() {
        return SettingsRegistry.getSettings("reading_splash_ad");
    }

    public static boolean isClickAreaAmplified() {
        // The assignment fixes the generic type to ClickAreaModel, so a different class registered
        // under this key would fail with a ClassCastException here.
        ClickAreaModel clickAreaModel = SettingsRegistry.getSettings("reader_ad_click_area");
        // A missing model and an explicit false flag both give false, so callers never have to
        // handle null.
        if (null != clickAreaModel && clickAreaModel.getClickAreaAmplified()) {
            return true;
        }
        return false;
    }

    @Nullable
    public static SsrOptimizeConfig getSsrOptimizeConfig() {
        return SettingsRegistry.getSettings("reading_ad_ssr_optimize_config");
    }

    @Nullable
    public static ReaderDefaultConfig getReaderDefaultConfig() {
        return SettingsRegistry.getSettings("reader_default_config");
    }

    @Nullable
    public static ReaderTextSizeConfig getReaderTextSizeConfig() {
        return SettingsRegistry.getSettings("reader_text_size_config");
    }

    @Nullable
    public static FrontAdShowConfig getFrontAdConfig() {
        return SettingsRegistry.getSettings("reading_front_ad_config");
    }

    @Nullable
    public static BookEndConfigModel getBookEndConfig() {
        return SettingsRegistry.getSettings("book_end_inspires_books");
    }

    @Nullable
    public static VideoPrivilegeModel getVideoPrivilegeConfig() {
        // Unlike the other keys this one is camel case, and the lookup only finds it with exactly
        // this spelling.
        return SettingsRegistry.getSettings("jiliVideoConfig");
    }

    @Nullable
    public static ChapterEndModel getChapterEndConfig() {
        return SettingsRegistry.getSettings("reading_chapter_end_ad_v2");
    }

    @Nullable
    public static boolean isPolarisRedPointShow() {
        PolarisRedPointModel polarisRedPointModel = SettingsRegistry.getSettings("reading_polaris_tab_red_point");
        // As with the click-area flag, a missing model counts the same as red_point_show being
        // false.
        if (null != polarisRedPointModel && polarisRedPointModel.isRedPointShow()) {
            return true;
        }
        return false;
    }

    @Nullable
    public static TtsDailyFirstModel getTtsDailyFirstConfig() {
        return SettingsRegistry.getSettings("reading_tts_everyday_first");
    }
}
