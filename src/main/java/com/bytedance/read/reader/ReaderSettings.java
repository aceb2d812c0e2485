/*
 * Holds the reader's display and behaviour preferences in one process-wide object backed by the
 * "reader_config_cache" SharedPreferences file. Text sizes, theme and page-turn type load lazily:
 * first the in-memory field, then the stored value, then remote reading settings, then fixed
 * defaults. Brightness, lock time, volume-key paging and sort order are read once in the
 * constructor. Most resource getters switch on getTheme(), whose values 1 to 5 are named white,
 * yellow, green, blue and darkmode, and they treat any other value like theme 1. Setters write
 * through with apply(), and several then send a LocalBroadcastManager intent for registered
 * receivers.
 */
package com.bytedance.read.reader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.bytedance.read.R;
import com.bytedance.read.app.AppInfo;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.util.DensityUtils;
import com.bytedance.read.base.util.Logger2;
import com.bytedance.read.base.ssconfig.ReadingSettings;
import com.bytedance.read.base.ssconfig.model.ReaderDefaultConfig;
import com.bytedance.read.base.ssconfig.model.ReaderNoAdModel;
import com.bytedance.read.base.ssconfig.model.ReaderTextSizeConfig;
import com.bytedance.read.base.ssconfig.settings.interfaces.IReaderAdAvailableConfig;
import com.bytedance.read.local.LocalStorage;
import com.bytedance.read.reader.model.ReaderMenuIcons;
import com.bytedance.read.reader.model.ReaderToolbarIcons;
import com.bytedance.read.user.PrivilegeManager;
import com.bytedance.read.user.model.PrivilegeModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only one instance exists, created by the first getInstance() call. State lives in the fields
 * below plus the preferences file, and a field holding 0 or -1 means that value has not been
 * loaded yet.
 */
public class ReaderSettings {
    /**
     * volatile is what makes the double-checked locking in getInstance() publish a fully
     * constructed object to other threads.
     */
    private static volatile ReaderSettings instance;
    /**
     * Channel strings for which reader ads may be removed, filled once by the static block and
     * only read afterwards, through isNoAdForBrand().
     */
    private static final Set<String> adBlockedBrands = Collections.synchronizedSet(new HashSet<String>(4));

    static {
        adBlockedBrands.add("oppo");
        adBlockedBrands.add("vivo");
        adBlockedBrands.add("huawei");
        adBlockedBrands.add("huawei_pps");
        adBlockedBrands.add("gionee");
    }

    private final Context appContext;
    private final SharedPreferences preferences;

    /**
     * -1 means not loaded; loadTextSizes() reloads while either size is not positive.
     */
    private float titleSize = -1;
    private float paraSize = -1;
    /**
     * 0 means not loaded yet; getTheme() replaces it on first use.
     */
    private int theme = 0;
    /**
     * 0 means not loaded yet; getPageTurnType() replaces it on first use.
     */
    private int pageTurnType = 0;
    private int screenBrightness;
    private int lockScreenTime;
    private boolean volumeKeyPageTurn;
    /**
     * This single Rect is handed out by getPageMargins() and updated in place by setPageMargins().
     * It is never persisted.
     */
    private Rect pageMargins = new Rect();
    private boolean isAscend;

    public static ReaderSettings getInstance() {
        // The first null check avoids taking the lock on every call. The second stops two threads
        // that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ReaderSettings.class) {
                if (instance == null) {
                    instance = new ReaderSettings(AppUtils.getApplication());
                }
            }
        }
        return instance;
    }

    private ReaderSettings(Context context) {
        // Keeping only the application context means the singleton does not hold on to an
        // Activity.
        appContext = context.getApplicationContext();
        // Every preference key used in this class, including the free-form keys from putFlag(),
        // lives in this one file.
        preferences = LocalStorage.getPreferences(context, "reader_config_cache");
        // These four values are cached for the process's lifetime. Their setters keep the fields
        // and the file in step.
        screenBrightness = preferences.getInt("key_screen_brightness", 100);
        lockScreenTime = preferences.getInt("key_lock_screen_time", 0);
        volumeKeyPageTurn = preferences.getBoolean("key_volume_key_page_turn", true);
        isAscend = preferences.getBoolean("key_is_ascend", true);
    }

    /**
     * Resolves sizes in four steps: cached fields, then stored px values, then the remote
     * text-size config converted from its units to px, then 24 and 19 converted the same way.
     */
    private void loadTextSizes() {
        if (titleSize > 0 && paraSize > 0) {
            return;
        }
        // A missing key yields -1, which fails the positive check below and falls through to the
        // config.
        titleSize = preferences.getFloat("key_title_size", -1);
        paraSize = preferences.getFloat("key_para_size", -1);
        if (titleSize > 0 && paraSize > 0) {
            return;
        }
        // Reached only when at least one stored size is missing or not positive. The result is not
        // written back, so this path runs again in a new process until the user changes the size.
        ReaderTextSizeConfig textSizeConfig = ReadingSettings.getReaderTextSizeConfig();
        // Only the title size from the config is checked. A config with a positive title uses its
        // paragraph size as given.
        if (textSizeConfig == null || textSizeConfig.getTitleTextSize() <= 0) {
            titleSize = DensityUtils.toPxFloat(appContext, 24);
            paraSize = DensityUtils.toPxFloat(appContext, 19);
        } else {
            titleSize = DensityUtils.toPxFloat(appContext, textSizeConfig.getTitleTextSize());
            paraSize = DensityUtils.toPxFloat(appContext, textSizeConfig.getParaTextSize());
        }
    }

    /**
     * Accepts the remote turn mode only in the range 1 to 4. For example, a mode of 7, or a null
     * config, gives 1.
     */
    private int getDefaultPageTurnType() {
        ReaderDefaultConfig readerDefaultConfig = ReadingSettings.getReaderDefaultConfig();
        if (readerDefaultConfig == null) {
            return 1;
        } else if (1 <= readerDefaultConfig.getTurnMode() && readerDefaultConfig.getTurnMode() <= 4) {
            return readerDefaultConfig.getTurnMode();
        } else {
            return 1;
        }
    }

    /**
     * Accepts the remote background only in the range 1 to 5. For example, a background of 0 gives
     * theme 1.
     */
    private int getDefaultTheme() {
        ReaderDefaultConfig defaultConfig = ReadingSettings.getReaderDefaultConfig();
        if (defaultConfig == null) {
            return 1;
        } else if (1 <= defaultConfig.getBackground() && defaultConfig.getBackground() <= 5) {
            return defaultConfig.getBackground();
        } else {
            return 1;
        }
    }

    public float getTitleSize() {
        loadTextSizes();
        return titleSize;
    }

    public float getParaSize() {
        loadTextSizes();
        return paraSize;
    }

    /**
     * Only the title size is compared with the bounds. The paragraph size always moves by the same
     * step, so it follows along.
     */
    public boolean canDecreaseTextSize() {
        return getTitleSize() > getMinTextSize();
    }

    public boolean canIncreaseTextSize() {
        return getTitleSize() < getMaxTextSize();
    }

    @ColorInt
    public int getTextColor() {
        // Like the other theme switches below, this calls getTheme() so the theme is loaded first.
        // Any value outside 1 to 5 gets the white resource.
        switch (getTheme()) {
            case 1:
                return ContextCompat.getColor(appContext, R.color.reader_white_theme_text_color);
            case 2:
                return ContextCompat.getColor(appContext, R.color.reader_yellow_theme_text_color);
            case 3:
                return ContextCompat.getColor(appContext, R.color.reader_green_theme_text_color);
            case 4:
                return ContextCompat.getColor(appContext, R.color.reader_blue_theme_text_color);
            case 5:
                return ContextCompat.getColor(appContext, R.color.reader_black_theme_text_color);
            default:
                return ContextCompat.getColor(appContext, R.color.reader_white_theme_text_color);
        }
    }

    /**
     * 获取toolbar上图标资源id
     */
    public ReaderToolbarIcons getToolbarIcons() {
        // Only theme 5 gets the dark toolbar icons. Every other value, including out-of-range
        // ones, gets the normal pair.
        if (getTheme() != 5) {
            return new ReaderToolbarIcons(R.drawable.icon_back, R.drawable.icon_report_error);
        }
        return new ReaderToolbarIcons(R.drawable.icon_back_dark, R.drawable.icon_report_error_dark);
    }

    @ColorInt
    public int getThemeChangeColor() {
        switch (getTheme()) {
            case 1:
                return ContextCompat.getColor(appContext, R.color.reader_white_theme_change_color);
            case 2:
                return ContextCompat.getColor(appContext, R.color.reader_yellow_theme_change_color);
            case 3:
                return ContextCompat.getColor(appContext, R.color.reader_green_theme_change_color);
            case 4:
                return ContextCompat.getColor(appContext, R.color.reader_blue_theme_change_color);
            case 5:
                return ContextCompat.getColor(appContext, R.color.reader_black_theme_change_color);
            default:
                return ContextCompat.getColor(appContext, R.color.reader_white_theme_change_color);
        }
    }

    public Drawable getProgressDrawable() {
        switch (theme) {
            case 1:
                return ContextCompat.getDrawable(appContext, R.drawable.bg_polaris_reading_progress_white);
            case 2:
                return ContextCompat.getDrawable(appContext, R.drawable.bg_polaris_reading_progress_yellow);
            case 3:
                return ContextCompat.getDrawable(appContext, R.drawable.bg_polaris_reading_progress_green);
            case 4:
                return ContextCompat.getDrawable(appContext, R.drawable.bg_polaris_reading_progress_blue);
            case 5:
                return ContextCompat.getDrawable(appContext, R.drawable.bg_polaris_reading_progress_black);
            default:
                return ContextCompat.getDrawable(appContext, R.drawable.bg_polaris_reading_progress_white);
        }
    }

    @DrawableRes
    public int getBatteryEmptyRes() {
        switch (getTheme()) {
            case 1:
                return R.drawable.icon_battery_empty_white;
            case 2:
                return R.drawable.icon_battery_empty_yellow;
            case 3:
                return R.drawable.icon_battery_empty_green;
            case 4:
                return R.drawable.icon_battery_empty_blue;
            case 5:
                return R.drawable.icon_battery_empty_black;
            default:
                return R.drawable.icon_battery_empty_white;
        }
    }

    @ColorInt
    public int getBackgroundColor() {
        switch (getTheme()) {
            case 1:
                return ContextCompat.getColor(appContext, R.color.reader_white_theme_bg);
            case 2:
                return ContextCompat.getColor(appContext, R.color.reader_yellow_theme_bg);
            case 3:
                return ContextCompat.getColor(appContext, R.color.reader_green_theme_bg);
            case 4:
                return ContextCompat.getColor(appContext, R.color.reader_blue_theme_bg);
            case 5:
                return ContextCompat.getColor(appContext, R.color.reader_black_theme_bg);
            default:
                return ContextCompat.getColor(appContext, R.color.reader_white_theme_bg);
        }
    }

    @ColorInt
    public int getMenuColor() {
        switch (getTheme()) {
            case 1:
                return ContextCompat.getColor(appContext, R.color.reader_white_theme_menu_color);
            case 2:
                return ContextCompat.getColor(appContext, R.color.reader_yellow_theme_menu_color);
            case 3:
                return ContextCompat.getColor(appContext, R.color.reader_green_theme_menu_color);
            case 4:
                return ContextCompat.getColor(appContext, R.color.reader_blue_theme_menu_color);
            case 5:
                return ContextCompat.getColor(appContext, R.color.reader_black_theme_menu_color);
            default:
                return ContextCompat.getColor(appContext, R.color.reader_white_theme_menu_color);
        }
    }

    @ColorInt
    public int getLightColor() {
        switch (getTheme()) {
            case 1:
                return ContextCompat.getColor(appContext, R.color.reader_white_theme_light_color);
            case 2:
                return ContextCompat.getColor(appContext, R.color.reader_yellow_theme_light_color);
            case 3:
                return ContextCompat.getColor(appContext, R.color.reader_green_theme_light_color);
            case 4:
                return ContextCompat.getColor(appContext, R.color.reader_blue_theme_light_color);
            case 5:
                return ContextCompat.getColor(appContext, R.color.reader_black_theme_light_color);
            default:
                return ContextCompat.getColor(appContext, R.color.reader_white_theme_light_color);
        }
    }

    public Drawable getSeekBarProgressDrawable() {
        switch (getTheme()) {
            case 1:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_progress_white);
            case 2:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_progress_yellow);
            case 3:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_progress_green);
            case 4:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_progress_blue);
            case 5:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_progress_black);
            default:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_progress_white);
        }
    }

    public Drawable getSeekBarThumbDrawable() {
        switch (getTheme()) {
            case 1:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_thumb_white);
            case 2:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_thumb_yellow);
            case 3:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_thumb_green);
            case 4:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_thumb_blue);
            case 5:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_thumb_black);
            default:
                return ContextCompat.getDrawable(appContext, R.drawable.seek_bar_thumb_white);
        }
    }

    @DrawableRes
    public int getAscendOrderRes() {
        // Theme 5 shares the white asset with theme 1 and with the default branch.
        switch (getTheme()) {
            case 1:
                return R.drawable.ascend_order_white;
            case 2:
                return R.drawable.ascend_order_yellow;
            case 3:
                return R.drawable.ascend_order_green;
            case 4:
                return R.drawable.ascend_order_blue;
            case 5:
                return R.drawable.ascend_order_white;
            default:
                return R.drawable.ascend_order_white;
        }
    }

    public boolean isAscend() {
        return isAscend;
    }

    public int getListViewThumbRes() {
        switch (getTheme()) {
            case 1:
                return R.drawable.list_view_thumb_white;
            case 2:
                return R.drawable.list_view_thumb_yellow;
            case 3:
                return R.drawable.list_view_thumb_green;
            case 4:
                return R.drawable.list_view_thumb_blue;
            case 5:
                return R.drawable.list_view_thumb_black;
            default:
                return R.drawable.list_view_thumb_white;
        }
    }

    public int getForwardIconRes() {
        switch (getTheme()) {
            case 1:
                return R.drawable.icon_forward_white;
            case 2:
                return R.drawable.icon_forward_yellow;
            case 3:
                return R.drawable.icon_forward_green;
            case 4:
                return R.drawable.icon_forward_blue;
            case 5:
                return R.drawable.icon_forward_black;
            default:
                return R.drawable.icon_forward_white;
        }
    }

    @DrawableRes
    public int getForwardArrowRes(){
        switch (getTheme()) {
            case 1:
                return R.drawable.icon_forward_arrow_white;
            case 2:
                return R.drawable.icon_forward_arrow_yellow;
            case 3:
                return R.drawable.icon_forward_arrow_green;
            case 4:
                return R.drawable.icon_forward_arrow_blue;
            case 5:
                return R.drawable.icon_forward_arrow_black;
            default:
                return R.drawable.icon_forward_arrow_white;
        }
    }

    @DrawableRes
    public int getAdStaticImageRes(){
        switch (getTheme()) {
            case 1:
                return R.drawable.ad_static_image_white;
            case 2:
                return R.drawable.ad_static_image_yellow;
            case 3:
                return R.drawable.ad_static_image_green;
            case 4:
                return R.drawable.ad_static_image_blue;
            case 5:
                return R.drawable.ad_static_image_black;
            default:
                return R.drawable.ad_static_image_white;
        }
    }

    public int getNotifyIconRes() {
        switch (getTheme()) {
            case 1:
                return R.drawable.icon_notify_white;
            case 2:
                return R.drawable.icon_notify_yellow;
            case 3:
                return R.drawable.icon_notify_green;
            case 4:
                return R.drawable.icon_notify_blue;
            case 5:
                return R.drawable.icon_notify_black;
            default:
                return R.drawable.icon_notify_white;
        }
    }

    /**
     * The catalog, listen, night and settings icons are bundled per theme, so the menu never mixes
     * icons from two themes.
     */
    public ReaderMenuIcons getMenuIcons() {
        switch (getTheme()) {
            case 1:
                return new ReaderMenuIcons(R.drawable.icon_catalog_white,
                        R.drawable.icon_listen_white, R.drawable.icon_night_white, R.drawable.icon_settings_white);
            case 2:
                return new ReaderMenuIcons(R.drawable.icon_catalog_yellow,
                        R.drawable.icon_listen_yellow, R.drawable.icon_night_yellow, R.drawable.icon_settings_yellow);
            case 3:
                return new ReaderMenuIcons(R.drawable.icon_catalog_green,
                        R.drawable.icon_listen_green, R.drawable.icon_night_green, R.drawable.icon_settings_green);
            case 4:
                return new ReaderMenuIcons(R.drawable.icon_catalog_blue,
                        R.drawable.icon_listen_blue, R.drawable.icon_night_blue, R.drawable.icon_settings_blue);
            case 5:
                return new ReaderMenuIcons(R.drawable.icon_catalog_black,
                        R.drawable.icon_listen_black, R.drawable.icon_night_black, R.drawable.icon_settings_black);
            default:
                return new ReaderMenuIcons(R.drawable.icon_catalog_white,
                        R.drawable.icon_listen_white, R.drawable.icon_night_white, R.drawable.icon_settings_white);
        }
    }

    public void setScreenBrightness(int screenBrightness) {
        // Writes only on change. No broadcast is sent, so readers must call getScreenBrightness()
        // themselves.
        if (this.screenBrightness != screenBrightness) {
            this.screenBrightness = screenBrightness;
            preferences.edit().putInt("key_screen_brightness", this.screenBrightness).apply();
        }
    }

    public void setVolumeKeyPageTurn(boolean isTurn) {
        if (volumeKeyPageTurn != isTurn) {
            volumeKeyPageTurn = isTurn;
            preferences.edit().putBoolean("key_volume_key_page_turn", volumeKeyPageTurn).apply();
        }
    }

    public void setLockScreenTime(int lockScreenTime) {
        // After saving, notifies receivers of "more_settings_lock_screen_time_changed". An
        // unchanged value neither writes nor broadcasts.
        if (this.lockScreenTime != lockScreenTime) {
            this.lockScreenTime = lockScreenTime;
            preferences.edit().putInt("key_lock_screen_time", this.lockScreenTime).apply();
            sendLockScreenChanged();
        }
    }

    /**
     * Picks the open-eye set when protection is on and the closed-eye set otherwise, each with its
     * own theme colour.
     */
    public int getEyeIconRes(boolean isEyeProtected) {
        if (isEyeProtected) {
            switch (getTheme()) {
                case 1:
                    return R.drawable.reader_eye_open_white;
                case 2:
                    return R.drawable.reader_eye_open_yellow;
                case 3:
                    return R.drawable.reader_eye_open_green;
                case 4:
                    return R.drawable.reader_eye_open_blue;
                case 5:
                    return R.drawable.reader_eye_open_black;
                default:
                    return R.drawable.reader_eye_open_white;
            }
        } else {
            switch (getTheme()) {
                case 1:
                    return R.drawable.reader_eye_close_white;
                case 2:
                    return R.drawable.reader_eye_close_yellow;
                case 3:
                    return R.drawable.reader_eye_close_green;
                case 4:
                    return R.drawable.reader_eye_close_blue;
                case 5:
                    return R.drawable.reader_eye_close_black;
                default:
                    return R.drawable.reader_eye_close_white;
            }
        }
    }

    public void setTheme(int theme) {
        // Calling getTheme() here also loads the field, so the day theme saved below is a real
        // value and not the 0 sentinel. Setting the current theme again does nothing, so switching
        // from 5 to 5 keeps the saved day theme.
        if (getTheme() != theme) {
            // 切换到夜间模式前记住当前的日间主题
            if (theme == 5) {
                // Only switching into theme 5 records the previous theme. Leaving theme 5 does not
                // touch the saved value.
                saveNormalTheme(this.theme);
            }
            this.theme = theme;
            // The new value is stored before the broadcast, so a receiver that calls getTheme()
            // sees the new theme.
            preferences.edit().putInt("key_theme", this.theme).apply();
            sendThemeChanged();
        }
    }

    private void saveNormalTheme(int theme) {
        preferences.edit().putInt("key_theme_normal", theme).apply();
    }

    /**
     * Returns 1 if theme 5 has never been entered, because nothing has been saved under this key
     * yet.
     */
    public int getNormalTheme() {
        return preferences.getInt("key_theme_normal", 1);
    }

    //升降序
    public void setAscend(boolean isAscend) {
        // Writes on every call, even when unchanged, and sends no broadcast.
        this.isAscend = isAscend;
        preferences.edit().putBoolean("key_is_ascend", this.isAscend).apply();
    }

    public int getTheme() {
        // A stored 0 counts as "never chosen", and the remote default is used. That default is not
        // persisted, so a later change to the remote config still applies until the user picks a
        // theme.
        if (theme == 0) {
            theme = preferences.getInt("key_theme", 0);
            if (theme == 0) {
                theme = getDefaultTheme();
            }
        }
        return theme;
    }

    /**
     * 获取当前主题名称
     */
    public String getCurrentThemeName() {
        return getThemeName(getTheme());
    }

    /**
     * 获取当前翻页模式名称
     */
    public String getCurrentPageTurnName() {
        return getPageTurnName(getPageTurnType());
    }

    public int getScreenBrightness() {
        return screenBrightness;
    }

    public boolean isVolumeKeyPageTurn() {
        return volumeKeyPageTurn;
    }

    public int getLockScreenTime() {
        // Reads the file instead of the field. setLockScreenTime() updates both, and apply()
        // changes the in-memory preferences at once, so the two agree.
        return preferences.getInt("key_lock_screen_time", 0);
    }

    public float getExtraLineSpace(float paraSize) {
        // Rounds 1.75 × the paragraph size to whole px and returns the part above the text itself.
        // For example, 57 px gives round(99.75) = 100, so 43 px of extra space.
        return Math.round(paraSize * 1.75f) - paraSize;
    }

    private float getTextSizeStep() {
        return DensityUtils.toPxFloat(appContext, 2);
    }

    private float getMaxTextSize() {
        return DensityUtils.toPxFloat(appContext, 34);
    }

    private float getMinTextSize() {
        return DensityUtils.toPxFloat(appContext, 20);
    }

    public void increaseTextSize() {
        // Both sizes grow by the same step, so the gap between title and paragraph stays constant.
        float step = getTextSizeStep();
        float tTitleSize = getTitleSize() + step;
        float tParaSize = getParaSize() + step;
        // Only the new title size is checked against the bounds. For example, with min 60, max 102
        // and step 6, a title of 99 would become 105, so the call returns with nothing saved or
        // broadcast.
        if (getMinTextSize() > tTitleSize || tTitleSize > getMaxTextSize()) {
            return;
        }
        titleSize = tTitleSize;
        paraSize = tParaSize;
        // Both sizes go in one editor, so the file never holds one new size and one old size. The
        // broadcast follows the save.
        preferences.edit().putFloat("key_title_size", titleSize)
                .putFloat("key_para_size", paraSize).apply();
        sendTextSizeChanged();
    }

    public void decreaseTextSize() {
        float step = getTextSizeStep();
        float tTitleSize = getTitleSize() - step;
        float tParaSize = getParaSize() - step;
        // Uses the same bounds as increaseTextSize(). For example, with min 60 and step 6, a title
        // of 63 would become 57 and is refused.
        if (getMinTextSize() > tTitleSize || tTitleSize > getMaxTextSize()) {
            return;
        }
        titleSize = tTitleSize;
        paraSize = tParaSize;
        preferences.edit().putFloat("key_title_size", titleSize)
                .putFloat("key_para_size", paraSize).apply();
        sendTextSizeChanged();
    }

    /**
     * @return 小号字体
     */
    public int getSizeSmallPx() {
        // Converts a fixed 24 to px through DensityUtils, like the two neighbouring helpers with
        // 40 and 10.
        return DensityUtils.toPx(appContext, 24);
    }

    /**
     * @return 大号字体
     */
    public int getSizeLargePx() {
        return DensityUtils.toPx(appContext, 40);
    }

    public int getSizeTinyPx() {
        return DensityUtils.toPx(appContext, 10);
    }

    /**
     * 该书是否去除广告
     * @param bookId
     */
    public boolean isNoAdBook(String bookId) {
        // A book is ad-free if the user holds a privilege for it or if the app's channel is one
        // with reader ads switched off.
        return hasNoAdPrivilege(bookId) || isNoAdForBrand();
    }

    private boolean hasNoAdPrivilege(String bookId) {
        // Combines two privileges: a general no-ads one that must report available(), and an
        // incentive one listing books read to the end.
        PrivilegeModel noAdPrivilege = PrivilegeManager.getInstance().getNoAdPrivilege();
        PrivilegeModel PrivilegeModel = PrivilegeManager.getInstance().getInspiresBookPrivilege();
        boolean hasNoAdPrivilege = noAdPrivilege != null && noAdPrivilege.available();
        boolean isInspiresBook = false;
        //激励书籍
        if (PrivilegeModel != null && PrivilegeModel.getInspiresBookPrivilege() != null) {
            // A null or empty list, or a list without this book id, leaves isInspiresBook false.
            List<String> readEndBookIds = PrivilegeModel.getInspiresBookPrivilege().readEndBookIds;
            if (!com.bytedance.common.utility.collection.CollectionHelper.isEmpty(readEndBookIds)
                    && readEndBookIds.contains(bookId)) {
                isInspiresBook = true;
            }
        }
        Logger2.debug("bookid: %3s isNoAdByPrivilege hasNoAdPrivilege: %1s, isInspiresBook: %2s", hasNoAdPrivilege, isInspiresBook, bookId);
        return hasNoAdPrivilege || isInspiresBook;
    }

    public boolean isNoAdForBrand() {
        //去除指定渠道阅读器广告
        String channel = AppInfo.getInstance(appContext).d();
        if (!adBlockedBrands.contains(channel)) {
            return false;
        }
        //这里广告开关打开才会去除广告
        IReaderAdAvailableConfig config = com.bytedance.news.common.settings.SettingsManager.obtain(IReaderAdAvailableConfig.class);
        ReaderNoAdModel noAdModel = config.getConfig();
        return noAdModel == null || noAdModel.getReaderNoAd();
    }


    /**
     * Height of the page header and of the footer, in px.
     */
    public int getInfoBarHeight() {
        return DensityUtils.toPx(appContext, 40);
    }

    public int getHorizontalMargin() {
        // Fixed side margin of 20 converted to px, independent of pageMargins.
        return DensityUtils.toPx(appContext, 20);
    }

    /**
     * The page name, percent and clock: the text colour at half strength.
     */
    @ColorInt
    public int getInfoTextColor() {
        // Keeps the RGB bits and forces alpha to 0x80. For example, 0xFF333333 becomes 0x80333333.
        return (getTextColor() & 0x00ffffff) | 0x80000000;
    }

    @NonNull
    public Rect getPageMargins() {
        // Returns the shared instance itself, so a caller that mutates it changes the margins for
        // everyone.
        return pageMargins;
    }

    public void setPageMargins(Rect pageMargins) {
        // A null argument is ignored, leaving the current margins.
        if (pageMargins == null) {
            return;
        }
        // Copies the values into the existing Rect instead of replacing it, so references obtained
        // earlier from getPageMargins() see the update.
        this.pageMargins.set(pageMargins);
    }

    private void sendThemeChanged() {
        // Receivers must register with LocalBroadcastManager for these exact action strings. A
        // global receiver would never see them.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                new Intent("reader_theme_changed"));
    }

    private void sendPageTurnChanged() {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                new Intent("page_turn_type_changed"));
    }

    private void sendLockScreenChanged() {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                new Intent("more_settings_lock_screen_time_changed"));
    }

    private void sendTextSizeChanged() {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("reader_text_size_changed"));
    }

    public void setRequestPermissionDialog(boolean flag) {
        // Stored only in preferences, with false as the default until first set.
        preferences.edit().putBoolean("key_request_permission_dialog", flag).apply();
    }

    public boolean isRequestPermissionDialog() {
        return preferences.getBoolean("key_request_permission_dialog", false);
    }

    public void setRequest(boolean flag) {
        // Backs isPermissionRequested() and setPermissionRequested(). Its default is false.
        preferences.edit().putBoolean("key_is_request", flag).apply();
    }

    public boolean isRequest() {
        return preferences.getBoolean("key_is_request", false);
    }

    /** The name PolarisTaskMgr and SplashActivity use for {@link #isRequest()}. */
    public boolean isPermissionRequested() {
        return isRequest();
    }

    /** The name PolarisTaskMgr and SplashActivity use for {@link #setRequest(boolean)}. */
    public void setPermissionRequested(boolean flag) {
        setRequest(flag);
    }

    /**
     * 按key保存标记
     *
     * @param key
     * @param flag
     */
    public void putFlag(String key, boolean flag) {
        // Uses the caller's key as given in the shared file, so a key equal to one of this class's
        // own keys would overwrite that setting.
        preferences.edit().putBoolean(key, flag).apply();
    }

    /**
     * 按key读取标记，默认为true
     *
     * @param key
     */
    public boolean getFlag(String key) {
        // Returns true for any key never written.
        return preferences.getBoolean(key, true);
    }

    /**
     * 设置阅读器保护眼睛的值
     *
     * @param flag
     */
    public void setEyeProtection(boolean flag) {
        // Only persists the value. Callers that need listeners to react must call
        // sendEyeProtectionChanged() themselves.
        preferences.edit().putBoolean("eye_protection_on", flag).apply();
    }

    public boolean isEyeProtectionOn() {
        // Defaults to false when the key has never been written.
        return preferences.getBoolean("eye_protection_on", false);
    }

    public void sendEyeProtectionChanged() {
        // Sends "eye_protection_change" through LocalBroadcastManager so registered receivers can
        // read isEyeProtectionOn() again.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("eye_protection_change"));
    }

    public int getPageTurnType() {
        // Uses the same sentinel scheme as getTheme(): 0 in the field or in the file means not
        // set, and the remote default is used without being stored.
        if (pageTurnType == 0) {
            pageTurnType = preferences.getInt("key_page_turn_type", 0);
            if (pageTurnType == 0) {
                pageTurnType = getDefaultPageTurnType();
            }
        }
        return pageTurnType;
    }

    public void setPageTurnType(int pageTurnType) {
        // Unlike setTheme(), this has no change check and no range check. It always writes and
        // broadcasts "page_turn_type_changed".
        this.pageTurnType = pageTurnType;
        preferences.edit().putInt("key_page_turn_type", this.pageTurnType).apply();
        sendPageTurnChanged();
    }

    /**
     * 主题名称
     *
     * @param theme 主题
     * @return 主题名称
     */
    public String getThemeName(int theme) {
        // Returns "" for any value outside 1 to 5, so getCurrentThemeName() never returns null.
        switch (theme) {
            case 1:
                return "white";
            case 2:
                return "yellow";
            case 3:
                return "green";
            case 4:
                return "blue";
            case 5:
                return "darkmode";
            default:
                return "";
        }
    }

    /**
     * 翻页名称
     *
     * @param pageTurnType 翻页
     * @return 翻页名称
     */
    public String getPageTurnName(int pageTurnType) {
        // Returns "" for any value outside 1 to 4, matching the range getDefaultPageTurnType()
        // accepts.
        switch (pageTurnType) {
            case 1:
                return "simulation";
            case 2:
                return "slide";
            case 3:
                return "horizontal";
            case 4:
                return "vertical";
            default:
                return "";
        }
    }
}
