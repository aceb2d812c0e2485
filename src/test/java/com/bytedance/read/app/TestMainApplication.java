package com.bytedance.read.app;

import com.facebook.soloader.SoLoader;

/**
 * The Application the tests run: Robolectric takes "Test" + the manifest's application class from
 * the same package. It is MainApplication's start, with Fresco's native-library loader in test
 * mode, as the JVM gives the app no native library folder.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
