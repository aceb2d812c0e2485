/*
 * Reads one key from a properties file in the app's assets, and splits such a value at underscores
 * into a BookPropertyModel.
 */
package com.bytedance.read.util;

import android.content.res.AssetManager;

import com.bytedance.read.app.AppUtils;
import com.bytedance.read.pages.splash.BookPropertyModel;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader {

    public static String getProperty(String path, String property) {
        Properties properties;
        try {
            properties = new Properties();
            AssetManager assetManager = AppUtils.getApplication().getAssets();
            // The asset is reopened and parsed on every call; a missing file, a read error or an
            // absent key all give null.
            try (InputStream in = assetManager.open(path)) {
                properties.load(in);
            }
            if (properties.containsKey(property)) {
                return properties.getProperty(property);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BookPropertyModel parseBookProperty(String property) {
        if (property != null) {
            // Only the first two parts are used: "a_b_c" gives ("a", "b"), "_b" gives ("", "b"),
            // and "a_" splits into one part and gives null.
            if (property.contains("_")) {
                String[] split = property.split("_");
                if (split.length >= 2) {
                    return new BookPropertyModel(split[0], split[1]);
                }
            }
        }
        return null;
    }
}
