/*
 * Loads a native library by its short name, once per process. loadLibrary first tries the system
 * loader. If linking fails, it extracts the matching .so from the app's APK into files/libso and
 * loads it by absolute path. loadedLibraries records the names already loaded, and the
 * synchronized loadLibrary guards it.
 */
package com.ss.sys.ces.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SoLoader {
    private static List<String> loadedLibraries = new ArrayList<>();

    /**
     * Returns files/libso and creates it if absent; returns null when there is no context or files
     * directory.
     */
    private static File getLibDir(Context context) {
        if (context != null && context.getFilesDir() != null) {
            File dir = new File(context.getFilesDir(), "libso");
            if (!dir.exists()) {
                FileUtils2.makeDirs(dir.getAbsolutePath());
            }
            return dir;
        }
        return null;
    }

    /** @param libraryName do not include "lib" or ".so" */
    private static String extractLibrary(Context context, String libraryName, File libFile) {
        // Returns null on success and an error message otherwise; loadLibrary only tests for
        // non-null.
        FileOutputStream fos = null;
        InputStream is = null;
        ZipFile zip = null;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            zip = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
            // Looks first under the full ABI directory, for example lib/arm64-v8a/libfoo.so for
            // the name "foo".
            ZipEntry entry = zip.getEntry("lib/" + android.os.Build.CPU_ABI + "/" + System.mapLibraryName(libraryName));
            if (entry == null) {
                // Falls back to the ABI text before the first dash: "armeabi-v7a" gives "armeabi",
                // while "x86", which has no dash, stays whole.
                int slash = Build.CPU_ABI.indexOf('-');
                String subABI = Build.CPU_ABI.substring(0, slash > 0 ? slash : Build.CPU_ABI.length());
                String entryName = "lib/" + subABI + "/" + System.mapLibraryName(libraryName);
                entry = zip.getEntry(entryName);
                if (entry == null) {
                    return "Library entry not found:" + entryName;
                }
            }
            libFile.createNewFile();
            is = zip.getInputStream(entry);
            fos = new FileOutputStream(libFile);
            int count;
            byte[] buf = new byte[16384];
            while ((count = is.read(buf)) > 0) {
                fos.write(buf, 0, count);
            }
            // 0755 is octal: the owner may read, write and execute, and others may read and
            // execute.
            FileUtils2.setPermissions(libFile.getAbsolutePath(), 0755);
        } catch (Throwable e) {
            // Any failure, including an unreadable APK, is reported as the exception message, and
            // the finally block still closes all three resources.
            return e.getMessage();
        } finally {
            FileUtils2.closeQuietly(fos);
            FileUtils2.closeQuietly(is);
            FileUtils2.closeZipQuietly(zip);
        }
        return null;
    }

    public static synchronized boolean loadLibrary(Context context, String libraryName) {
        // A name already recorded returns true without touching either loader.
        if (loadedLibraries.contains(libraryName)) {
            return true;
        }
        try {
            System.loadLibrary(libraryName);
            loadedLibraries.add(libraryName);
        } catch (UnsatisfiedLinkError ignore) {
            // Fall back to extracting the library from the APK into the files dir
            File libFile = getLibraryFile(context, libraryName);
            // Without a context or files directory, there is nowhere to extract to.
            if (libFile == null) {
                return false;
            }
            // Deletes any earlier copy, so the library is always freshly extracted from the APK.
            if (libFile.exists()) {
                libFile.delete();
            }
            if (extractLibrary(context, libraryName, libFile) != null) {
                return false;
            }
            try {
                System.load(libFile.getAbsolutePath());
                loadedLibraries.add(libraryName);
            } catch (Throwable e) {
                return false;
            }
        } catch (Throwable e) {
            // A failure other than a link error on the first attempt returns false without trying
            // extraction.
            return false;
        }
        return true;
    }

    /** @param libraryName do not include "lib" or ".so" */
    private static File getLibraryFile(Context context, String libraryName) {
        // System.mapLibraryName turns "foo" into the platform file name, libfoo.so on Android.
        String libFileName = System.mapLibraryName(libraryName);
        File libDir = getLibDir(context);
        if (libDir != null) {
            return new File(libDir, libFileName);
        }

        return null;
    }
}
