package com.bytedance.services.app.context;

import android.content.Context;

/**
 * Supplies the application name and the Android Context.
 */
public interface AppContextProvider {
    String getAppName();
    Context getContext();
}
