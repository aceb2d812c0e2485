/*
 * Reads screen metrics and drives window brightness and the status bar look of an activity's
 * window. Brightness lives in the window's screenBrightness attribute as a 0..1 fraction and is
 * shown to callers on a 0..255 scale. The three public status bar setters branch on the SDK level,
 * and below M they fall back to setMiuiStatusBarDark and setFlymeStatusBarDark. Those helpers use
 * reflection and return whether a hook took effect, so the public methods pass that on as their
 * boolean result. setFlymeStatusBarDark tries setAndroidStatusBarDark first. No state is kept
 * between calls; each method reads and writes the window directly.
 */
package com.bytedance.read.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.read.base.utils.DensityUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Screen size, dp conversion, window brightness and the status bar (height, transparency and
 * the vendor dark-icon variants); base.util.ScreenUtils extends this class.
 */
public class ScreenUtils {

    /**
     * Protected rather than private, so the class can still be extended while it holds only static
     * members.
     */
    protected ScreenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // The density lookup and rounding are left entirely to DensityUtils.
        return DensityUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        // Pixel width as the resources currently report it.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取状态栏高度
     *
     * @param context Context
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // -1 is returned whenever the reflective lookup fails, so callers must treat a negative
        // height as unknown.
        int statusBarHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            // Field.get needs a receiver, so an instance is created even though the field is read
            // as a constant.
            Object object = clazz.newInstance();
            // The field holds a resource id; it is turned into text and parsed back into an int
            // before it is resolved.
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            // The id is resolved to a whole pixel size through the app's own Resources.
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            // Any failure, such as a missing class, field or resource, is logged and swallowed,
            // which leaves -1.
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * The window's brightness on a 0..255 scale; while the window follows the system, the system
     * setting.
     */
    public static int getBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        // A negative screenBrightness means the window follows the system setting; 0..1 is a
        // window override.
        if (value >= 0) {
            // Example: 0.5 * 255 = 127.5, which rounds to 128.
            return Math.round(value * 255);
        }
        // Falls back to the system SCREEN_BRIGHTNESS setting, or to 125 when that setting cannot
        // be read.
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /** Sets the window's brightness from a 0..255 value (at least 1, so the screen stays lit). */
    public static void setBrightness(int brightness, Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Clamped to 1..255 before dividing by 255f: 0 or a negative value becomes 1/255, 300
        // becomes 1.0, and 128 becomes about 0.502.
        params.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        // Setting the attributes back is what makes the window apply the changed brightness.
        activity.getWindow().setAttributes(params);
    }

    /**
     * 设置透明状态栏
     *
     * @param activity  设置的Activity
     * @param lightMode 状态栏字体颜色  true：深色字体
     * @return 是否设置成功
     */
    public static boolean setTransparentStatusBar(Activity activity, boolean lightMode) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added because
            // setStatusBarColor only takes effect in that state.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int ui = window.getDecorView().getSystemUiVisibility();
            // OR-ing keeps the decor view's other visibility flags, while the layout-fullscreen
            // bit lets content extend under the bar.
            window.getDecorView().setSystemUiVisibility(ui | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
            return true;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop up to M, a fixed translucent color is painted instead of full
            // transparency, with the translucent-status flag added.
            int ui = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(ui | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#40000000"));
            return true;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Short-circuit order: setFlymeStatusBarDark runs only when setMiuiStatusBarDark
            // returns false, and the translucent flag is added only if one of them succeeded.
            if (setMiuiStatusBarDark(window, lightMode) || setFlymeStatusBarDark(activity, window, lightMode)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                return true;
            }
        }

        // Reached below KitKat, or on KitKat when neither hook applied.
        return false;
    }

    /**
     * 设置非透明状态栏
     *
     * @param activity  设置的Activity
     * @param lightMode 状态栏字体颜色 true：深色字体
     * @return 是否设置成功
     */
    public static boolean setOpaqueStatusBar(Activity activity, boolean lightMode) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int ui = window.getDecorView().getSystemUiVisibility();
            // Unlike the transparent variant, the layout-fullscreen bit is cleared here, so
            // content is laid out below the status bar.
            window.getDecorView().setSystemUiVisibility(ui & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
            return true;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int ui = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(ui & (~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The opaque bar color comes from lightMode: white when true, black otherwise.
            window.setStatusBarColor(lightMode ? Color.WHITE : Color.BLACK);
            return true;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiStatusBarDark(window, lightMode) || setFlymeStatusBarDark(activity, window, lightMode)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                return true;
            }
        }

        return false;
    }


    /**
     * 设置状态栏字体颜色，不改变status bar的背景
     *
     * @param activity 设置字体颜色的Activity
     * @param lightMode 白色模式
     * @return 是否设置成功
     */
    public static boolean setStatusBarMode(Activity activity, boolean lightMode) {
        // Attempts run in order: setMiuiStatusBarDark, setFlymeStatusBarDark, the platform flag
        // through setStatusBarDarkIconFlag, then plain SDK-level fallbacks. The first one that
        // applies ends the method with true.
        Window window = activity.getWindow();

        // 尝试设置miui
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && setMiuiStatusBarDark(window, lightMode)) {
            // When setMiuiStatusBarDark succeeded on M or later, the window also gets the standard
            // bar-background flags and the 0x2000 visibility bit set or cleared to match
            // lightMode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int ui = window.getDecorView().getSystemUiVisibility();
                if (lightMode) {
                    window.getDecorView().setSystemUiVisibility(ui | 0x2000);
                } else {
                    window.getDecorView().setSystemUiVisibility(ui & ~0x2000);
                }
            }
            return true;
        }

        // 尝试设置flyme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && setFlymeStatusBarDark(activity, window, lightMode)) {
            return true;
        }

        // 尝试设置标准安卓
        if (StatusBarUtils.isDarkIconFlagSupported()) {
            // Taken whenever StatusBarUtils.isDarkIconFlagSupported() returns true, whatever the
            // SDK level.
            setStatusBarDarkIconFlag(activity, lightMode);
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // This branch replaces the whole visibility value with LAYOUT_STABLE instead of
            // OR-ing, so any other flags set earlier are dropped.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.parseColor("#40000000"));
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M this is reached only after every earlier attempt has failed; the bit is toggled
            // and the bar is made transparent.
            int ui = window.getDecorView().getSystemUiVisibility();
            if (lightMode) {
                window.getDecorView().setSystemUiVisibility(ui | 0x2000);
            } else {
                window.getDecorView().setSystemUiVisibility(ui & ~0x2000);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            return true;
        }

        // Reached only below Lollipop, once every earlier attempt has failed.
        return false;
    }

    /**
     * 判断当前系统是flyme
     *
     * @param activity       Activity
     * @param window         Window
     * @param statusBarTextDarkColor true为深色、false为浅色
     * @return  true：flyme发挥作用
     */
    private static boolean setFlymeStatusBarDark(Activity activity, Window window, boolean statusBarTextDarkColor) {
        // The window-field route below runs only when setAndroidStatusBarDark fails.
        if (setAndroidStatusBarDark(activity, window, statusBarTextDarkColor)) {
            return true;
        }
        boolean flyme = false;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // If either field is missing, a NoSuchFieldException lands in the catch and false is
            // returned.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is read from a static field, hence the null receiver; the flags word is
            // read from this window's attributes.
            int s = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears only that bit and leaves the other bits of the flags word as they
            // are.
            if (statusBarTextDarkColor) {
                value |= s;
            } else {
                value &= ~s;
            }
            meizuFlags.setInt(lp, value);
            // Writing the attributes back makes the window apply the changed field.
            window.setAttributes(lp);
            flyme = true;
        } catch (Exception ignore) {
        }
        return flyme;
    }

    private static boolean setAndroidStatusBarDark(Activity activity, Window window, boolean statusBarTextDarkColor) {
        boolean changed = false;
        if (activity == null || window == null) {
            return changed;
        }
        try {
            // getMethod throws when the activity class has no such public method, so success
            // depends on that method existing at runtime.
            Method method = Activity.class.getMethod("setStatusBarDarkIcon", int.class);
            if (method != null) {
                // Called with opaque black for dark icons and opaque white otherwise.
                method.invoke(activity, statusBarTextDarkColor ? 0xFF000000 : 0xFFFFFFFF);
            }
            changed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changed;
    }

    /**
     * 设置MIUI状态栏字体颜色
     *
     * @param window Window
     * @param statusBarTextDarkColor true为深色、false为浅色
     * @return 是否成功设置
     */
    private static boolean setMiuiStatusBarDark(Window window, boolean statusBarTextDarkColor) {
        boolean miui = false;
        if (window == null) {
            return false;
        }
        // The runtime class of the window is used, so setExtraFlags is looked up on the concrete
        // window implementation.
        Class<? extends Window> clazz = window.getClass();
        try {
            // If this class or its flag field is absent, the exception is logged and false is
            // returned.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is the second argument in both calls; the first argument is the flag to
            // turn dark mode on and 0 to turn it off.
            if (statusBarTextDarkColor) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
            miui = true;
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return miui;
    }

    /**
     * 通过系统UI标志设置状态栏字体颜色
     * 6.0以上修改状态栏前景色，5.x修改导航栏前景色
     *
     * @param activity 设置的Activity
     * @param lightMode true：深色字体
     */
    public static void setStatusBarDarkIconFlag(Activity activity, boolean lightMode) {

        Window window = activity.getWindow();

        // Added up front because the light-bar visibility flags only take effect when the window
        // draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();

        // Each branch sets or clears one bit and keeps the others; below Lollipop neither branch
        // runs and the value is written back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0以上可以有效，可以操作 前景色
            if (lightMode) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (lightMode) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }
}
