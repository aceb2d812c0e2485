/*
 * Builds file paths under the app's private files directory.
 */
package com.bytedance.polaris.utils;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded pop-up pictures live: files/polaris/<name>.<ext>, downloaded first to the same
 * path with ".tmp" added.
 */
public class ResourceStore {
    private final File dir;

    public ResourceStore(Context context) {
        dir = new File(context.getFilesDir(), "polaris");
    }

    /**
     * ("popup", "png") gives <filesDir>/polaris/popup.png. Nothing is created on disk.
     */
    public String getFilePath(String name, String extension) {
        return new File(dir, name + "." + extension).getPath();
    }

    public String getTempFilePath(String name, String extension) {
        // The same example gives .../polaris/popup.png.tmp.
        return getFilePath(name, extension) + ".tmp";
    }

    public String getParentDirPath(String path) {
        return new File(path).getParent();
    }

    public boolean isAvailable() {
        // Creates the directory when it is missing, and returns false only when it neither exists
        // nor can be made.
        return dir.isDirectory() || dir.mkdirs();
    }
}
