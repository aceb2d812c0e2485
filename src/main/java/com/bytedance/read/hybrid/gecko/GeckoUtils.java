package com.bytedance.read.hybrid.gecko;

import android.text.TextUtils;

import java.io.File;

/**
 * Offline web packages as installed on the device (stand-in for the package service).
 */
public class GeckoUtils {

    private static File rootDir;

    static void setRootDir(File dir) {
        rootDir = dir;
    }

    /**
     * The highest version installed for the channel: the largest numeric folder name under
     * files/gecko/channel/. 0 when none is installed or GeckoInitializer has not run.
     */
    public static int getVersion(String channel) {
        int version = 0;
        if (rootDir == null || TextUtils.isEmpty(channel)) {
            return version;
        }
        String[] names = new File(rootDir, channel).list();
        if (names != null) {
            for (String name : names) {
                if (name.matches("\\d{1,9}")) {
                    version = Math.max(version, Integer.parseInt(name));
                }
            }
        }
        return version;
    }
}
