/*
 * Declares a platform type that runs authorization from an Activity, given an app id and a scope.
 */
package com.bytedance.sdk.account.platform.api;

import android.app.Activity;

public interface ActivityPlatform extends Platform {
    boolean authorize(Activity activity, String appId, String scope);
}
