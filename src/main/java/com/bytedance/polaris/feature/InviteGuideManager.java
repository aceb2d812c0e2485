/*
 * Fetches an invite-guide popup config from the server, makes sure its resource file is in local
 * storage, and passes the config to an InviteDataListener on the main thread. It then shows the
 * guide dialog and routes the dialog's click. requestInviteData is the entry point: it applies a
 * throttle and checks context, network and key, then submits ResourceDownloadTask to a background
 * executor. That task posts message 1 to the main-looper handler, and handleMsg hands the config
 * to the listener. On a click, a logged-in user is sent straight to the target URL; otherwise the
 * URL waits in pendingUrl until loginCallback reports a successful login.
 */
package com.bytedance.polaris.feature;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.FileNameUtils;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.MessageHandler;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisActionCallback;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisUrlOpener;
import com.bytedance.polaris.dialog.PolarisDialogManager;
import com.bytedance.polaris.model.PopUpConfig;
import com.bytedance.polaris.ui.InviteGuideDialog;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.PolarisLog;
import com.bytedance.polaris.utils.ResourceStore;
import com.bytedance.polaris.utils.ResponseUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class InviteGuideManager implements MessageHandler.Callback {
    private String key;
    private InviteDataListener listener;
    /**
     * Bound to the main looper, so handleMsg and the listener callback run on the UI thread even
     * though ResourceDownloadTask sends from a background thread.
     */
    private final MessageHandler handler = new MessageHandler(Looper.getMainLooper(), this);
    /**
     * Milliseconds of the last request that passed the upload-pending check; it drives the
     * 60-second throttle in requestInviteData.
     */
    private long lastRequestTime = 0;
    private String pendingUrl = null;
    private PolarisActionCallback loginCallback = new PolarisActionCallback() {
        @Override
        public void onResult(boolean success) {
            if (success && !TextUtils.isEmpty(pendingUrl)) {
                Polaris.openPolarisPage(Polaris.getCurrentActivity(), pendingUrl, true);
                // Reset to "" after opening, so a later successful login does not reopen the same
                // page; TextUtils.isEmpty treats both "" and null as nothing pending.
                pendingUrl = "";
            }
        }
    };
    private InviteGuideDialog dialog;

    public InviteGuideManager(String key, InviteDataListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == 1) {
            if (msg.obj instanceof PopUpConfig) {
                PopUpConfig data = (PopUpConfig) msg.obj;
                if (listener != null) {
                    listener.onInviteData(data);
                }
            }
        }
    }

    public void requestInviteData() {
        long now = System.currentTimeMillis();
        // This check comes before the throttle, so a call rejected here does not use up the
        // 60-second window.
        if (InvitationCodeManager.getInstance().isUploadPending()) {
            return;
        }

        // Calls made less than 60,000 ms apart are dropped. For example, a request at 0 ms
        // followed by calls at 30,000 ms and 60,000 ms: the second returns here and the third
        // proceeds.
        if (now - lastRequestTime < 60 * 1000) {
            return;
        }
        // The time is recorded before the context and network checks, so a call that fails those
        // checks still blocks retries for the next minute.
        lastRequestTime = System.currentTimeMillis();

        final Context context = com.bytedance.polaris.depend.Polaris.getContext();
        if (context == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        if (!TextUtils.isEmpty(key)) {
            TaskExecutor.submit(new ResourceDownloadTask(context));
        }
    }

    public void clear() {
        pendingUrl = null;
    }

    public interface InviteDataListener {
        void onInviteData(PopUpConfig config);
    }

    private class ResourceDownloadTask implements Runnable {

        private Context context;

        public ResourceDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                StringBuilder sb = new StringBuilder(ApiUrls.INVITE_GUIDE_URL);
                CommonParams.addCommonParams(sb, true);
                sb.append("&key=").append(key).append("&page=my_tab");
                String url = sb.toString();
                PolarisApi polarisApi = com.bytedance.polaris.depend.Polaris.getApi();
                // When there is no API, json is "", and new JSONObject("") throws JSONException;
                // the catch below logs it and nothing reaches the listener.
                String json = polarisApi != null ? polarisApi.executeGet(20480, url) : "";
                JSONObject ret = new JSONObject(json);
                if (!ResponseUtils.isSuccess(ret)) {
                    return;
                }
                JSONObject data = ret.optJSONObject("data");
                if (data == null) {
                    return;
                }
                PopUpConfig config = PopUpConfig.fromJson(data);
                if (!CommonParams.isValidUrl(config.resourceUrl)) {
                    return;
                }
                // Takes the text after the last '.', so "x/y/banner.png" gives "png". A URL with
                // no dot gives lastIndexOf -1, and the whole URL becomes the extension.
                String extension = config.resourceUrl.substring(config.resourceUrl.lastIndexOf(".") + 1);
                ResourceStore store = new ResourceStore(context);
                String fileName = FileNameUtils.nameFromUrl(config.resourceUrl);
                String path = store.getFilePath(fileName, extension);
                String cachePath = store.getTempFilePath(fileName, extension);
                String desPath = store.getParentDirPath(cachePath);

                if (!store.isAvailable()) {
                    return;
                }

                File file = new File(path);
                // A file already present at the final path skips the download. Because the earlier
                // parse would have thrown, polarisApi is known to be non-null by this point.
                boolean success = file.isFile();
                if (!success) {
                    // Downloads into cachePath under desPath with a limit argument of 5 * 1024 *
                    // 1000 = 5,120,000. Success is then re-judged by whether the file exists at
                    // the final path, not by the call's result alone.
                    success = polarisApi.downloadFile(config.resourceUrl, 5 * 1024 * 1000, desPath, cachePath);
                    if (success) {
                        success = file.isFile();
                    }
                }
                if (!success) {
                    return;
                }
                // localPath is set only once the file is confirmed to exist, so the listener
                // always receives a config that points at an existing file.
                config.localPath = path;
                Message msg = handler.obtainMessage(1);
                msg.obj = config;
                handler.sendMessage(msg);
            } catch (Throwable t) {
                PolarisLog.logError(t);
            }
        }
    }

    public boolean showInviteDialog(final PopUpConfig config) {
        if (config == null || !config.enabled) {
            return false;
        }
        // Allows only one guide dialog on screen per manager at a time.
        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        final Activity activity = Polaris.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17, so the check is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        dialog = new InviteGuideDialog(activity);
        final PolarisApi polarisApi = com.bytedance.polaris.depend.Polaris.getApi();
        if (polarisApi == null) {
            return false;
        }
        dialog.setData(config, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = com.bytedance.polaris.depend.Polaris.getCurrentActivity();
                if (activity == null) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject();
                    object.put("enter_from", "mine_pop");
                    // Stage configs are reported under the name "stage" rather than their
                    // activityName.
                    object.put("activity_name", config.isStage() ? "stage" : config.activityName);
                    polarisApi.onEvent("click_invite_friend", object);
                } catch (Throwable t) {
                    PolarisLog.logError(t);
                }

                String url = config.targetUrl;
                if (polarisApi.isLogin()) {
                    if (Polaris.isPolarisUrl(url)) {
                        Polaris.openPolarisPage(activity, url, true);
                    } else {
                        PolarisUrlOpener opener = Polaris.getUrlOpener();
                        if (opener != null) {
                            opener.openUrl(Polaris.getCurrentActivity(), url);
                        }
                    }
                } else {
                    try {
                        // Stored before login starts, so loginCallback can open the URL once login
                        // succeeds.
                        pendingUrl = url;
                        polarisApi.login(Polaris.getCurrentActivity(), "all", null, null, null, loginCallback);
                    } catch (Throwable t) {
                        PolarisLog.logError(t);
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                    // After closing its own dialog, tells PolarisDialogManager that the current
                    // entry has ended, passing false.
                    PolarisDialogManager.getInstance().dismissCurrent(false);
                }
            }
        });
        dialog.show();
        if (config.shouldReportShow()) {
            polarisApi.onEvent("invite_friend_guide_show", null);
        }

        // The show is reported to config.reportUrl on a background thread on every display,
        // whether or not shouldReportShow holds.
        TaskExecutor.submit(new ReportTask(config.reportUrl));
        return true;
    }

    /**
     * POSTs an empty form to a report URL after appending the common parameters. Any error,
     * including the NullPointerException that new StringBuilder(null) throws for a missing URL, is
     * only printed.
     */
    private static class ReportTask implements Runnable {

        private String url;

        ReportTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                PolarisApi polarisApi = com.bytedance.polaris.depend.Polaris.getApi();
                StringBuilder sb = new StringBuilder(url);
                CommonParams.addCommonParams(sb, true);
                String urlResult = sb.toString();
                if (polarisApi != null) {
                    polarisApi.executePost(20480, urlResult, new ArrayList<>());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
