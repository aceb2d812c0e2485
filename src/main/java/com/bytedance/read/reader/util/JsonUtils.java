/*
 * Static JSON helpers: Gson conversion through one shared instance, plus org.json parsing, shallow
 * copying and merging that print and swallow errors instead of throwing.
 */
package com.bytedance.read.reader.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Iterator;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * HTML escaping is off, so characters such as < > & are written as they are rather than as
     * unicode escapes.
     */
    private static final Gson gson = createGson();
    private static Gson createGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
    public static String toJson(Object target) {
        return gson.toJson(target);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * Returns null instead of throwing when the text cannot be parsed into the type.
     */
    public static <T> T fromJsonSafe(String json, Type type) {
        try {
            return fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null or empty input returns null without trying to parse. Invalid text also gives null,
     * after its stack trace is printed.
     */
    @Nullable
    public static JSONObject parseObject(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes a shallow copy: nested objects and arrays are the same instances in both results. A
     * null or empty source gives a new empty object.
     */
    @NonNull
    public static JSONObject copyJson(JSONObject other) {
        JSONObject result = new JSONObject();
        if (other == null || other.length() == 0) {
            return result;
        }

        try {
            Iterator<String> keys = other.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.putOpt(key, other.opt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes every key of other into object in place, overwriting any keys the two share.
     */
    @NonNull
    public static void mergeJson(JSONObject object, JSONObject other) {
        if (object == null || other == null || other.length() == 0) {
            return;
        }

        try {
            Iterator<String> keys = other.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                object.putOpt(key, other.opt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
