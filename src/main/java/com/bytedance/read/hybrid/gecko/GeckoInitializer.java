package com.bytedance.read.hybrid.gecko;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the offline web package service: it downloads nothing and only points GeckoUtils
 * at the folder where packages are installed (files/gecko/channel/version/).
 */
public class GeckoInitializer {

    public static void init(Context context) {
        GeckoUtils.setRootDir(new File(context.getFilesDir(), "gecko"));
    }
}
