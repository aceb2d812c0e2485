/*
 * Looks up Android resource IDs by name and type at runtime through Resources.getIdentifier, and
 * for strings, drawables, colors and integers also resolves the ID to its value. The Resources
 * object and package name used for the ID lookup come from the first Context passed in and are
 * cached in static fields, then reused for every later lookup whatever Context is given. The
 * methods ending in To fetch the value from the passed Context's own Resources, so only the ID
 * lookup uses the cache.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 资源 辅助工具
 *
 */
public final class ResourceHelp {
    /**
     * Both fields are filled lazily on first use and never reset, so IDs always resolve against
     * the first Context seen.
     */
    private static Resources sResources;
    private static String sPackageName;

    private static String packageName(Context paramContext) {
        if (sPackageName == null) {
            sPackageName = paramContext.getPackageName();
        }
        return sPackageName;
    }

    private static int identifier(Context paramContext, String paramString1, String paramString2) {
        if (sResources == null) {
            sResources = paramContext.getResources();
        }
        // getIdentifier returns 0 when no resource of that name and type exists, so every ID
        // method returns 0 rather than throwing for an unknown name.
        return sResources.getIdentifier(paramString1, paramString2, packageName(paramContext));
    }

    public static String stringTo(Context paramContext, String paramString) {
        // An unknown name yields ID 0, and getString(0) throws Resources.NotFoundException.
        return paramContext.getResources().getString(string(paramContext, paramString));
    }

    public static int string(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "string");
    }

    public static int raw(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "raw");
    }

    public static Drawable drawableTo(Context paramContext, String paramString) {
        // Uses getDrawable(int) without a theme; an unknown name gives ID 0 and the lookup throws.
        return paramContext.getResources().getDrawable(drawable(paramContext, paramString));
    }

    public static int drawable(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "drawable");
    }

    public static int mipmap(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "mipmap");
    }

    public static int id(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "id");
    }

    public static int layout(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "layout");
    }

    public static int menu(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "menu");
    }

    public static int style(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "style");
    }

    public static int dimen(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "dimen");
    }

    public static int colorTo(Context paramContext, String paramString) {
        // Returns the resolved color value, whereas color() below returns only the resource ID.
        return paramContext.getResources().getColor(color(paramContext, paramString));
    }

    public static int color(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "color");
    }

    public static int anim(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "anim");
    }

    public static int integer(Context paramContext, String paramString) {
        return identifier(paramContext, paramString, "integer");
    }

    /**
     * Returns the integer value itself, whereas integer() returns its resource ID.
     */
    public static int integerTo(Context paramContext, String paramString) {
        return paramContext.getResources().getInteger(integer(paramContext, paramString));
    }
}
