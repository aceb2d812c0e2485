/*
 * Singleton that fetches a profit-remind config, makes sure its image is in local storage, and
 * queues a PROFIT_REMIND entry with PolarisDialogManager; showRemindDialog later displays it.
 * fetchConfig is guarded by the requesting flag and a stored time, then submits FetchConfigTask.
 * The task answers through the main-looper handler with what 0 and a config on success, or what 1
 * on failure, and handleMsg clears requesting in both cases. showRemindDialog keeps the config for
 * getConfig, shows the dialog and saves config.updateTime, which the next fetchConfig compares
 * with the current time.
 */
package com.bytedance.polaris.feature;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.FileNameUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.MessageHandler;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.polaris.base.PolarisSettings;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.dialog.DialogEntry;
import com.bytedance.polaris.dialog.PolarisDialogManager;
import com.bytedance.polaris.dialog.PolarisDialogType;
import com.bytedance.polaris.feature.dialog.ProfitRemindDialog;
import com.bytedance.polaris.model.ProfitRemindConfig;
import com.bytedance.polaris.utils.ApiUrls;
import com.bytedance.polaris.utils.CommonParams;
import com.bytedance.polaris.utils.ResourceStore;

import java.io.File;

import org.json.JSONObject;

public class ProfitRemindManager implements MessageHandler.Callback {

    private static volatile ProfitRemindManager instance;

    private final MessageHandler handler = new MessageHandler(Looper.getMainLooper(), this);
    private ProfitRemindDialog dialog;
    private ProfitRemindConfig config;
    /**
     * Set on the caller's thread and cleared only in handleMsg on the main thread. Each exit of
     * FetchConfigTask.run sends one message, so the flag is always released once the task runs.
     */
    private volatile boolean requesting = false;

    public static ProfitRemindManager getInstance() {
        if (instance == null) {
            synchronized (ProfitRemindManager.class) {
                if (instance == null) {
                    instance = new ProfitRemindManager();
                }
            }
        }
        return instance;
    }

    public void fetchConfig() {
        if (requesting) {
            return;
        }
        // the stored time is in seconds
        long lastTime = PolarisSettings.getInstance()
                .getLong("last_update_profit_remind_config_time", 0);
        long now = System.currentTimeMillis();
        // The stored seconds are scaled to milliseconds. A stored 100 skips every fetch until now
        // reaches 100,000 ms; the default 0 never skips.
        if (now < lastTime * 1000) {
            return;
        }
        requesting = true;
        TaskExecutor.submit(new FetchConfigTask());
    }

    @Override
    public void handleMsg(Message msg) {
        // Cleared before the switch, so a failure message (what 1) also lets the next fetchConfig
        // run.
        requesting = false;
        switch (msg.what) {
            // A what 0 message carries a config whose localImagePath already points to an existing
            // file. Failures arrive as what 1 and fall through to default.
            case 0:
                if (msg.obj == null) {
                    return;
                }

                if (msg.obj instanceof ProfitRemindConfig) {
                    ProfitRemindConfig config = (ProfitRemindConfig) msg.obj;
                    DialogEntry entry = new DialogEntry(config);
                    entry.setType(PolarisDialogType.PROFIT_REMIND);
                    PolarisDialogManager.getInstance().enqueue(entry);
                }
                break;

            default:
                break;
        }
    }

    public boolean showRemindDialog(ProfitRemindConfig config) {
        if (config == null) {
            return false;
        }

        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        final Activity activity = com.bytedance.polaris.depend.Polaris.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        final PolarisApi polarisApi = com.bytedance.polaris.depend.Polaris.getApi();
        if (polarisApi == null) {
            return false;
        }
        // Stored even when the config is disabled, so getConfig returns the latest config passed
        // in, whether or not a dialog appeared.
        this.config = config;
        if (!this.config.enabled) {
            return false;
        }

        dialog = new ProfitRemindDialog(activity);
        dialog.show();
        // Saves the config's updateTime, read by fetchConfig as seconds, so fetches are skipped
        // until that moment.
        PolarisSettings.getInstance().putLong("last_update_profit_remind_config_time", config.updateTime);
        return true;
    }

    public ProfitRemindConfig getConfig() {
        return this.config;
    }

    public void clear() {
        config = null;
    }

    class FetchConfigTask implements Runnable {

        @Override
        public void run() {
            try {
                String profitRemindUrl = ApiUrls.PROFIT_REMIND_CONFIG_URL;
                PolarisApi service = Polaris.getApi();
                if (service == null) {
                    throw new RuntimeException();
                }

                StringBuilder sb = new StringBuilder(profitRemindUrl);
                CommonParams.addCommonParams(sb, true);
                String json = service.executeGet(20480, sb.toString());
                JSONObject ret = new JSONObject(json);
                // A missing err_no defaults to -1, so only an explicit 0 counts as success.
                if (ret.optInt("err_no", -1) != 0) {
                    handler.sendEmptyMessage(1);
                    return;
                }

                JSONObject data = ret.optJSONObject("data");
                ProfitRemindConfig config = ProfitRemindConfig.fromJson(data);
                // fromJson runs before this null check; if it throws on null data, the outer catch
                // still sends the failure message.
                if (data == null) {
                    handler.sendEmptyMessage(1);
                    return;
                }

                String url = config.resourceUrl;
                // Extension is the text after the last '.', so "a/b.webp" gives "webp".
                String extension = url.substring(url.lastIndexOf(".") + 1);
                ResourceStore store = new ResourceStore(com.bytedance.polaris.depend.Polaris.getContext());
                String fileName = FileNameUtils.nameFromUrl(url);
                String path = store.getFilePath(fileName, extension);
                String cachePath = store.getTempFilePath(fileName, extension);
                String dirPath = store.getParentDirPath(cachePath);
                if (!store.isAvailable()) {
                    handler.sendEmptyMessage(1);
                    return;
                }

                File file = new File(path);
                boolean success = file.isFile();
                // Creates the download directory beforehand; any error here is ignored, and a
                // failed download is caught by the isFile check that follows.
                try {
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                } catch (Throwable t) {

                }

                if (!success) {
                    // Success is judged by whether the final path now holds a file, not only by
                    // the download call's result.
                    if ((Polaris.getApi() != null) && com.bytedance.polaris.depend.Polaris.getApi().downloadFile(url, 5 * 1024 * 1000, dirPath, cachePath)) {
                        success = file.isFile();
                    }
                }
                if (!success) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                config.localImagePath = path;
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = config;
                handler.sendMessage(msg);

            } catch (Throwable t) {
                Logger.error("ProfitRemindManager", t.getMessage(), t);
                handler.sendEmptyMessage(1);
            }
        }
    }
}
