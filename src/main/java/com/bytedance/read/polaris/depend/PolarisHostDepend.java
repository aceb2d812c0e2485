/*
 * Supplies the rewards core's host calls from one lazily created singleton. The request methods
 * build an OkHttp request and go through call, which adds the stored session token and turns a
 * non-success status into an IOException. execute then returns at most maxLength bytes of the body
 * as UTF-8 text. Login works by broadcast: a receiver on ACTION_LOGIN hands the caller's callback
 * the login state when that broadcast arrives. The constructor keeps a second, permanent receiver
 * on the same action that flushes the reading time.
 */
package com.bytedance.read.polaris.depend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.hybrid.bridge.BridgeDispatcher;
import com.bytedance.polaris.browser.WebTabTaskFragment;
import com.bytedance.polaris.depend.PolarisActionCallback;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisImageView;
import com.bytedance.polaris.dialog.PolarisDialogType;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.pages.main.MainFragmentActivity;
import com.bytedance.read.polaris.PolarisDraweeView;
import com.bytedance.read.polaris.PolarisTask;
import com.bytedance.read.polaris.PolarisTaskMethod;
import com.bytedance.read.user.UserManager;
import com.bytedance.router.Router;
import com.bytedance.ttnet.NetClient;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's side of the rewards core: account state from UserManager, requests through the app's
 * HTTP client with the session token, events to AppLog, login through the login screen, the task
 * tab of the main screen, and when its pop-ups may show (on the main screen only).
 */
public class PolarisHostDepend implements PolarisApi {
    private static final String ACTION_LOGIN = "action_reading_user_login";
    /**
     * The token is read from the preferences file with this name, under a key equal to
     * TOKEN_HEADER.
     */
    private static final String TOKEN_PREFERENCES = "token_shared_preference";
    private static final String TOKEN_HEADER = "X-Tt-Token";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PolarisHostDepend instance;

    private BroadcastReceiver loginReceiver;

    public static PolarisHostDepend getInstance() {
        if (instance == null) {
            synchronized (PolarisHostDepend.class) {
                if (instance == null) {
                    instance = new PolarisHostDepend();
                }
            }
        }
        return instance;
    }

    private PolarisHostDepend() {
        // Reading time counted while logged out goes to the user who logs in.
        AppUtils.registerReceiver2(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PolarisTask.getInstance().flushReadingTime();
            }
        }, ACTION_LOGIN);
    }

    /** The task tab's page; its task actions reach PolarisTask through the bridge. */
    public WebTabTaskFragment getTaskFragment() {
        // Registered before each fragment is made, so the page's "polarisTask" bridge calls find
        // PolarisTaskMethod.
        BridgeDispatcher.getInstance().registerMethodClass(PolarisTaskMethod.NAME, PolarisTaskMethod.class);
        return new WebTabTaskFragment();
    }

    /** The bookshelf's sign-in icon: daily sign-in is a task of the task tab. */
    public void openSignIn() {
        openTaskTab();
    }

    @Override
    public boolean isLogin() {
        return UserManager.getInstance().isLoggedIn();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public long getUserId() {
        try {
            // An id that does not parse as a decimal long, null included, gives 0.
            return Long.parseLong(UserManager.getInstance().getUserId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String executeGet(int maxLength, String url) throws IOException {
        return execute(maxLength, new Request.Builder().url(url).get());
    }

    @Override
    public String executePost(int maxLength, String url, byte[] body, String contentType) throws IOException {
        return execute(maxLength, new Request.Builder().url(url).post(RequestBody.create(MediaType.parse(contentType), body)));
    }

    @Override
    public String executePost(int maxLength, String url, List<Pair<String, String>> form) throws IOException {
        // A null form posts an empty form body rather than failing.
        FormBody.Builder builder = new FormBody.Builder();
        if (form != null) {
            for (Pair<String, String> field : form) {
                builder.add(field.first, field.second);
            }
        }
        return execute(maxLength, new Request.Builder().url(url).post(builder.build()));
    }

    @Override
    public boolean downloadFile(String url, int maxBytes, String dir, String tempPath) throws IOException {
        File temp = new File(tempPath);
        // Returns false only when the directory is missing and cannot be made; the file's own path
        // comes from tempPath alone.
        if (!new File(dir).isDirectory() && !new File(dir).mkdirs()) {
            return false;
        }
        try (Response response = call(new Request.Builder().url(url).get());
             InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                total += n;
                // The size check runs before each chunk is written. With maxBytes 10000 the first
                // 8192 bytes are written, the next read brings the total to 16384, and the
                // download stops with that chunk unwritten.
                if (total > maxBytes) {
                    throw new IOException("download larger than " + maxBytes + " bytes: " + url);
                }
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Any failure, the size limit included, removes the partial temp file before
            // rethrowing.
            temp.delete();
            throw e;
        }
        // A ".tmp" suffix is stripped to name the final file: "books/a.zip.tmp" becomes
        // "books/a.zip". Without the suffix the target is the temp file itself, and the method
        // returns true without moving anything.
        File target = new File(tempPath.endsWith(".tmp") ? tempPath.substring(0, tempPath.length() - 4) : tempPath);
        // Otherwise an existing target is deleted first, and the result is false if that delete or
        // the rename fails.
        return target.equals(temp) || (!target.exists() || target.delete()) && temp.renameTo(target);
    }

    @Override
    public void onEvent(String event, JSONObject params) {
        AppLog.onEventV3(event, params);
    }

    /** Opens the login screen; the callback hears true once a user has logged in. */
    @Override
    public void login(Activity activity, String platform, String title, String source, Bundle extras,
                      final PolarisActionCallback callback) {
        // A newer login call replaces the previous receiver, so only the latest callback hears the
        // next login.
        if (loginReceiver != null) {
            AppUtils.unregisterReceivers(loginReceiver);
            loginReceiver = null;
        }
        if (callback != null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver removes itself after one broadcast. The field is cleared only
                    // if it still points here, so a receiver set by a later call is kept.
                    AppUtils.unregisterReceivers(this);
                    if (loginReceiver == this) {
                        loginReceiver = null;
                    }
                    // Reports the login state at the time of the broadcast, so a broadcast that
                    // arrives while still logged out yields false.
                    callback.onResult(isLogin());
                }
            };
            AppUtils.registerReceiver2(loginReceiver, ACTION_LOGIN);
        }
        // Falls back to the application context when no activity is given.
        Router.buildRoute(activity != null ? activity : AppUtils.getApplication(), "//login").open();
    }

    @Override
    public void openTaskTab() {
        Router.buildRoute(AppUtils.getApplication(), "//main").withParam(MainFragmentActivity.KEY_TAB, MainFragmentActivity.TAB_TASK).open();
    }

    @Override
    public PolarisImageView createImageView(Context context) {
        return new PolarisDraweeView(context);
    }

    /** Shown here on the main screen; elsewhere it waits for the main screen. */
    @Override
    public int getDialogShowState(Activity activity, PolarisDialogType type) {
        return activity instanceof MainFragmentActivity ? 2 : 3;
    }

    @Override
    public long getRemindDelay() {
        return -1;
    }

    private String execute(int maxLength, Request.Builder request) throws IOException {
        try (Response response = call(request)) {
            InputStream in = response.body().byteStream();
            // Fills a buffer of maxLength bytes until it is full or the stream ends, so a longer
            // body is cut: with maxLength 4 and a 10-byte body, only the first 4 bytes are
            // decoded.
            byte[] bytes = new byte[maxLength];
            int length = 0;
            for (int n; length < maxLength && (n = in.read(bytes, length, maxLength - length)) > 0; ) {
                length += n;
            }
            return new String(bytes, 0, length, "UTF-8");
        }
    }

    /**
     * The caller must close the returned response, as execute and downloadFile do with
     * try-with-resources.
     */
    private Response call(Request.Builder request) throws IOException {
        String token = AppUtils.getApplication().getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE)
                .getString(TOKEN_HEADER, "");
        if (!TextUtils.isEmpty(token)) {
            request.header(TOKEN_HEADER, token);
        }
        Response response = NetClient.get().newCall(request.build()).execute();
        // A failed status closes the response here, since the caller never receives it.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code());
        }
        return response;
    }
}
