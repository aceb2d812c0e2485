package com.bytedance.read.reader.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

/**
 * Why a page could not load; subclasses give the icon and text colour for the current theme.
 */
public class ErrorInfo {
    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Drawable getDrawable() {
        return null;
    }

    @ColorInt
    public int getTextColor() {
        return 0xff999999;
    }
}
