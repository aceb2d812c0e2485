/*
 * Supplies app identity values through the b_2 interface: fixed name and version strings, manifest
 * and package version codes, the app id from AppConfig and a channel. The constructor runs
 * initVersionInfo once. That method reads package info and manifest meta-data, each step in its
 * own try, so a failed lookup leaves that field at its default and the later steps still run.
 * Several interface methods return null or 0.
 */
package com.bytedance.read.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bytedance.common.utility.l;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.b_2;
import com.ss.android.common.util.h;
import com.ss.android.common.util.i;

public class AppInfo implements b_2 {
    private final Context context;
    private String versionName;
    private int versionCode;
    private int updateVersionCode;
    private int packageVersionCode;
    private String packageVersionName;
    /**
     * Passed with its key to the channel lookup in initVersionInfo, and kept if that lookup fails
     * to run.
     */
    private String channel = "local_test";

    private static volatile AppInfo instance;

    /**
     * The first caller's context is stored; contexts passed on later calls are ignored.
     */
    public static AppInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo(context);
                }
            }
        }
        return instance;
    }

    public AppInfo(Context context) {
        this.context = context;
        initVersionInfo();
    }

    @Override
    public String b() {
        return "Reading";
    }

    @Override
    public String c() {
        return "1.5.2.32";
    }

    @Override
    public int f() {
        return 152;
    }

    /** The version name from the manifest's SS_VERSION_NAME, else the package's. */
    public String getVersionName() {
        return versionName;
    }

    @Override
    public String g() {
        return AppLog.m();
    }

    @Override
    public int h() {
        return updateVersionCode;
    }

    @Override
    public int i() {
        return packageVersionCode;
    }

    @Override
    public int j() {
        return AppConfig.getAppId();
    }

    @Override
    public String k() {
        return null;
    }

    @Override
    public String m() {
        return null;
    }

    @Override
    public long l() {
        return 0;
    }

    @Override
    public String n() {
        return null;
    }

    @Override
    public String o() {
        return null;
    }

    @Override
    public Context a() {
        return context;
    }

    @Override
    public String d() {
        return channel;
    }

    @Override
    public String e() {
        return channel;
    }


    private synchronized void initVersionInfo() {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle metaData = null;
        try {
            ApplicationInfo appInfoMetaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = appInfoMetaData.metaData;
        } catch (Exception e) {
        }

        try {
            // A missing key or bundle gives null, which the String cast accepts, so versionName
            // stays null here.
            versionName = (String) getMetaValue(metaData, "SS_VERSION_NAME");
        } catch (Exception e) {
        }
        if (l.a(versionName) && pi != null) {
            versionName = pi.versionName;
        }

        try {
            // Unboxing the null from a missing key throws NullPointerException, which is caught;
            // versionCode stays 0 and then takes the package's code, or 1 without package info.
            versionCode = (Integer) getMetaValue(metaData, "SS_VERSION_CODE");
        } catch (Exception e) {
        }

        if (versionCode == -1 || versionCode == 0) {
            versionCode = pi != null ? pi.versionCode : 1;
        }

        try {
            // Stays 0 when UPDATE_VERSION_CODE is absent, because no fallback follows.
            updateVersionCode = (Integer) getMetaValue(metaData, "UPDATE_VERSION_CODE");
        } catch (Exception e) {
        }

        if (pi != null) {
            packageVersionCode = pi.versionCode;
            packageVersionName = pi.versionName;
        }

        channel = i.a(context).a("meta_umeng_channel", channel);

        if (versionName == null) {
            // After construction getVersionName therefore never returns null, even when both
            // version sources fail.
            versionName = "-1";
        }

        // The user agent is built and handed to com.bytedance.ttnet.d.a only when h.b(context) is
        // false.
        if (!h.b(context)) {
            com.bytedance.ttnet.d.a(buildUserAgent());
        }
    }

    @Nullable
    private Object getMetaValue(Bundle metaData, String key) {
        // A null bundle yields null for every key, so callers treat a missing meta-data block like
        // a missing key.
        if (metaData != null) {
            return metaData.get(key);
        }
        return null;
    }

    private String buildUserAgent() {
        try {
            String userAgent = System.getProperty("http.agent");
            if (l.a(userAgent)) {
                return userAgent;
            } else {
                String appVersionName = c();
                if (!l.a(appVersionName)) {
                    userAgent += " Reading/" + appVersionName;
                }

                return userAgent;
            }
        } catch (Throwable throwable) {
            // Any throwable, including one raised while reading the system property, yields the
            // fixed string Reading/xxx.
            return "Reading/xxx";
        }
    }
}
