/*
 * Handles a click on an ad's web link. After reporting a "click" event, it opens the URL through
 * any app that can resolve it, or else in AdBrowserActivity with fields taken from the ad model.
 */
package com.bytedance.read.ad.exciting.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.read.app.AppUtils;
import com.bytedance.read.ad.exciting.video.inspire.InspireAdManager;
import com.bytedance.read.base.log.Logger2;
import com.ss.android.excitingvideo.a.a;
import com.ss.android.excitingvideo.i;

public class WebUrlHandler implements i {
    @Override
    public void a(@NonNull Context context, String webUrl, String webTitle, @NonNull a model) {
        // Reported first, so even an empty URL counts as a click.
        InspireAdManager.getInstance().reportChapterEvent("click","reader","ad","content");
        if (!TextUtils.isEmpty(webUrl)) {
            try {
                Uri uri = Uri.parse(webUrl);
                Intent intent = new Intent();
                intent.setData(uri);
                if (AppUtils.canResolveIntent(intent)) {
                    context.startActivity(intent);
                    return;
                }
            } catch (Exception e) {
                // An exception while parsing or starting ends the call after logging, without the
                // in-app fallback.
                Logger2.log("exciting video openWebUrl error: %1s", e.getMessage());
                return;
            }
        }
        // The fallback opens the URL in the in-app browser when no app resolves it.
        if (!TextUtils.isEmpty(webUrl)) {
            AdBrowserActivity.start(context, model.b(), model.g(), webUrl, model.p());
        }

    }
}
