// Stand-in for the openadsdk ad network's public API (SDK manager): hands out plain ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {

    TTAdNative createAdNative(Context context);
}
