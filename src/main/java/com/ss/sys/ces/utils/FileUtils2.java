/*
 * Small file helpers. They close streams and zip files while swallowing IOException, create
 * directories, and set a path's mode through reflection.
 */
package com.ss.sys.ces.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class FileUtils2 {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // mkdirs() returns false when the directory already exists, as well as when it fails.
        return dir.mkdirs();
    }

    public static void setPermissions(final String path, final int mode) {
        // Calls the hidden android.os.FileUtils.setPermissions reflectively, passing -1 for both
        // owner arguments.
        ReflectUtils.invokeStatic("android.os.FileUtils", "setPermissions", path, Integer.valueOf(mode), Integer.valueOf(-1), Integer.valueOf(-1));
    }

    public static void closeZipQuietly(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException ignore) {
            }
        }
    }
}
