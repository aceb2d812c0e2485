package com.bytedance.polaris.depend;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.bytedance.polaris.dialog.PolarisDialogType;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * What the rewards core needs from the host app: account state, HTTP, events, login and UI
 * decisions. The host hands its implementation to {@link Polaris#init}.
 */
public interface PolarisApi {

    boolean isLogin();

    /** False switches the rewards requests off (local error 10005). */
    boolean isEnabled();

    long getUserId();

    /** GET; reads at most maxLength bytes of the body. */
    String executeGet(int maxLength, String url) throws IOException;

    /** POST of a raw body with the given content type. */
    String executePost(int maxLength, String url, byte[] body, String contentType) throws IOException;

    /** POST of a url-encoded form (an empty list posts an empty form). */
    String executePost(int maxLength, String url, List<Pair<String, String>> form) throws IOException;

    /**
     * Downloads url (at most maxBytes) into tempPath inside dir, then renames tempPath to the same
     * path without its ".tmp" suffix (see ResourceStore). True when that file is in place.
     */
    boolean downloadFile(String url, int maxBytes, String dir, String tempPath) throws IOException;

    void onEvent(String event, JSONObject params);

    /** Starts the host's login; the callback hears whether the user is logged in afterwards. */
    void login(Activity activity, String platform, String title, String source, Bundle extras, PolarisActionCallback callback);

    void openTaskTab();

    PolarisImageView createImageView(Context context);

    /**
     * For the pop-up queue: 1 the host shows this dialog itself, 2 show it here, 3 not now,
     * 4 drop it.
     */
    int getDialogShowState(Activity activity, PolarisDialogType type);

    /** Delay in ms the host wants before a remind is shown, or -1. */
    long getRemindDelay();
}
