/*
 * Routes ad actions for the reader. handleAdClick first reports whether the ad's package or open
 * URL resolves (open_url_app or open_url_h5). It then calls tryOpenApp, starting DeepLinkTracker
 * when that returns true and opening the landing page otherwise. Phone numbers and "tel" schemas
 * go through callPhone, which asks for CALL_PHONE when it is missing and dials only once it has
 * been granted. Other schemas are handed to h.a(...).a(). The landing and submit-dialog screens
 * start from intents built by AbsDarkAdActivity.createIntent.
 */
package com.bytedance.read.ad.dark;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.read.ad.dark.model.AdModel;
import com.bytedance.read.ad.dark.ui.AbsDarkAdActivity;
import com.bytedance.read.ad.dark.ui.AdLandingActivity;
import com.bytedance.read.ad.dark.ui.AdSubmitDialogActivity;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.ad.dark.report.AdEventReporter;
import com.bytedance.read.ad.dark.report.DeepLinkTracker;
import com.bytedance.read.constants.AppConstants;
import com.bytedance.router.h;
import com.bytedance.sdk.account.utils.c;
import com.ss.android.downloadlib.addownload.exception.OpenAppException;
import com.ss.android.downloadlib.c.f;

import java.net.URLEncoder;

public class AdActionHelper {

    /**
     * A null or empty schema is ignored, and any exception from parsing or dispatching is logged
     * rather than thrown. The prefix test runs on the raw string, so only schemas beginning with
     * "tel" reach callPhone, and they do so with the application context.
     */
    public static void openSchema(String schema) {
        if (TextUtils.isEmpty(schema)) {
            return;
        }
        try {
            Uri uri = Uri.parse(schema);
            if (schema.startsWith("tel")) {
                callPhone(AppUtils.getApplication(), uri);
            } else {
                h.a(AppUtils.getContext(), schema).a();
            }
        } catch (Exception e) {
            Logger2.error("无法处理广告页的schema = %s, error = %s", schema, Log.getStackTraceString(e));
        }
    }

    /**
     * Without the permission, this only requests it with request code 100 and does not dial, so
     * the call has to be triggered again after the user grants it. If neither the given context
     * nor AppUtils.getContext() is an Activity, it returns silently, because requestPermissions
     * needs an Activity.
     */
    public static void callPhone(Context context, Uri uri) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (!(context instanceof Activity)) {
                context = AppUtils.getContext();
                if (!(context instanceof Activity)) {
                    return;
                }

            }
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 100);
        } else {
            try {
                // ACTION_CALL dials directly instead of opening the dialer, which is why the
                // permission check above is needed. A failure to start is logged.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(uri);
                DensityUtils.startActivity(context, intent);
            } catch (Exception e) {
                Logger2.error("无法唤起拨打电话按钮，error = %s", Log.getStackTraceString(e));
            }
        }
    }

    public static void callPhoneNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // For example, "123" becomes the URI "tel:123". A null or empty number returns before this
        // point.
        Uri uri = Uri.parse(new StringBuilder().append("tel:").append(number).toString());
        callPhone(context, uri);
    }

    public static void openSubmitDialog(Context context, AdModel adData) {
        // createIntent can return null, and in that case no screen is started.
        Intent intent = AbsDarkAdActivity.createIntent(context, adData, AdSubmitDialogActivity.class);
        if (intent != null) {
            DensityUtils.startActivity(context, intent);
        }
    }

    public static void handleAdClick(Context context, AdModel adData, String refer) {
        if (adData == null) {
            return;
        }
        // Reporting runs before the open attempt, so the open_url event is sent whatever the
        // attempt's outcome.
        reportOpenUrl(adData, refer);
        if (tryOpenApp(context, adData, refer)) {
            DeepLinkTracker.getInstance().start(DensityUtils.getActivity(context), adData);
        } else {
            openLanding(context, adData);
        }
    }

    /**
     * The result of tryOpenUrl picks the event name. adData.refer is stored only in the app case.
     * Exceptions are logged so that handleAdClick carries on to the open attempt.
     */
    private static void reportOpenUrl(AdModel adData, String refer) {
        try {
            if (tryOpenUrl(adData.getPackageName(), adData.getOpenUrl())) {
                adData.refer = refer;
                AdEventReporter.reportAdEvent(adData.getId(), "novel_ad", "open_url_app", refer, adData.getLogExtra());
            } else {
                AdEventReporter.reportAdEvent(adData.getId(), "novel_ad", "open_url_h5", refer, adData.getLogExtra());
            }
        } catch (Exception e) {
            Logger2.error("上报打开openUrl异常， error = %s", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns false when both the package name and the open URL are empty. Otherwise the result is
     * true only when f.c throws an OpenAppException whose final status is 1 or 2. A normal return
     * or any other status gives false, which sends handleAdClick to the landing page.
     */
    private static boolean tryOpenApp(Context context, AdModel adData, String refer) {
        if (TextUtils.isEmpty(adData.getPackageName()) && TextUtils.isEmpty(adData.getOpenUrl())) {
            return false;
        }
        try {
            // If the open URL is null while a package name is set, openUrl.contains throws inside
            // appendBackUrl's try. The null is then passed on unchanged.
            f.c(context, appendBackUrl(adData.getOpenUrl(), adData, refer), adData.getPackageName());
        } catch (OpenAppException ex) {
            switch (ex.getFinalStatus()) {
                case 1:
                case 2:
                    return true;
            }
        }
        return false;
    }

    private static String appendBackUrl(String openUrl, AdModel adData, String refer) {
        try {
            // 将 __back_url__ 占位符替换为编码后的回流代理地址
            if (openUrl.contains("__back_url__")) {
                String proxyOrigin = AppConstants.SCHEME + "://app_back_proxy";
                c builder = new c(proxyOrigin);
                builder.a("ad_id", String.valueOf(adData.getId()));
                builder.a("refer", refer);
                builder.a("log_extra", adData.getLogExtra());
                // Encoding makes the proxy address one opaque value inside openUrl. URLEncoder
                // turns ":" into %3A, "/" into %2F, "?" into %3F, "&" into %26 and "=" into %3D.
                String encodedProxyUrl = URLEncoder.encode(builder.a(), "UTF-8");
                // String.replace substitutes every occurrence of the placeholder, not just the
                // first.
                openUrl = openUrl.replace("__back_url__", encodedProxyUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return openUrl;
    }

    /**
     * A non-empty package name takes priority: the open URL is checked only when the package name
     * is empty. When both are empty the result is false.
     */
    private static boolean tryOpenUrl(String packageName, String openUrl) {
        if (!TextUtils.isEmpty(packageName)) {
            return f.b(AppUtils.getApplication(), packageName);
        } else if (!TextUtils.isEmpty(openUrl)) {
            Uri uri = Uri.parse(openUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            return f.a(AppUtils.getApplication(), intent);
        }
        return false;
    }

    /**
     * Uses the same null-intent guard as openSubmitDialog, and it is the fallback target for
     * clicks that do not open externally.
     */
    public static void openLanding(Context context, AdModel adData) {
        Intent intent = AbsDarkAdActivity.createIntent(context, adData, AdLandingActivity.class);
        if (intent != null) {
            DensityUtils.startActivity(context, intent);
        }
    }
}
