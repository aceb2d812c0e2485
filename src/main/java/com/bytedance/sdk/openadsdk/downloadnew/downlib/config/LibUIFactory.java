/*
 * Shows the download module's user-facing tips: a short toast when a download starts and a yes/no
 * dialog. With an Activity context, showAlertDialog builds, shows and returns a themed
 * AlertDialog. Otherwise it passes the title and message to CommonDialogHelper and returns null.
 * On both routes, button clicks and cancel are forwarded to the listener in
 * DownloadAlertDialogInfo when one is set.
 */
package com.bytedance.sdk.openadsdk.downloadnew.downlib.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.utils.CommonDialogHelper;
import com.bytedance.sdk.openadsdk.utils.ResourceHelp;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.download.api.config.DownloadUIFactory;

import java.lang.ref.WeakReference;

/**
 * 负责下载tip的展示
 * 目前对应的页面有 开始下载tip、YES/NO dialog
 */
public class LibUIFactory implements DownloadUIFactory {

    private final WeakReference<Context> mContextRef;
    /**
     * Full start-of-download tip text; a toast whose message equals it exactly shows a shorter
     * text instead.
     */
    private String mTipStar;

    public LibUIFactory(Context context) {
        mContextRef = new WeakReference<>(context);
        mTipStar = "已开始下载，可在\"我的\"里查看管理";
    }

    /**
     * Always uses Toast.LENGTH_SHORT. For example, a msg equal to mTipStar shows the shorter start
     * text, while any other msg is shown as given.
     */
    @Override
    public void showToastWithDuration(@Nullable Context context, String msg, Drawable icon, int duration) {
        Toast.makeText(context, !TextUtils.isEmpty(mTipStar) && mTipStar.equals(msg) ? "已开始下载" : msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a dialog only on the Activity route; a null argument and the delegate route both
     * return null, so callers must handle null.
     */
    @Override
    public AlertDialog showAlertDialog(@NonNull DownloadAlertDialogInfo downloadAlertDialogInfo) {
        if (downloadAlertDialogInfo == null) {
            return null;
        }
        // An Activity is needed because an AlertDialog cannot be shown from an application
        // context; any other context, or none, goes to the delegate.
        if (downloadAlertDialogInfo.context != null && downloadAlertDialogInfo.context instanceof Activity){
            return showDialogBySelf((Activity) downloadAlertDialogInfo.context, downloadAlertDialogInfo);
        } else {
            showDialogByDelegate(downloadAlertDialogInfo);
        }
        return null;
    }

    /**
     * Builds the notification from the caller's builder with no changes.
     */
    public Notification buildNotification(@NonNull NotificationCompat.Builder builder) {

        return builder.build();
    }

    /**
     * Each button and the cancel event call the matching listener callback when a listener is set;
     * with a null listener, only the dialog's own dismiss happens.
     */
    private AlertDialog showDialogBySelf(Activity activity, final DownloadAlertDialogInfo adInfo) {
        // API 21 (Lollipop) and up uses the TTDownload style and older versions use TTDownloadOld;
        // the style is looked up by name through ResourceHelp.
        int themeResId = ResourceHelp.style(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "Theme.Dialog.TTDownload" : "Theme.Dialog.TTDownloadOld");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeResId)
                .setTitle(adInfo.title)
                .setMessage(adInfo.message)
                .setPositiveButton(adInfo.positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (adInfo.listener != null) {
                            adInfo.listener.onPositiveBtnClick(dialog);
                        }
                    }
                })
                .setNegativeButton(adInfo.negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (adInfo.listener != null) {
                            adInfo.listener.onNegativeBtnClick(dialog);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (adInfo.listener != null) {
                            adInfo.listener.onCancel(dialog);
                        }
                    }
                });
        if (adInfo.icon != null) {
            builder.setIcon(adInfo.icon);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Used when no Activity is available: only the title and message reach CommonDialogHelper, so
     * this route shows neither the button texts nor the icon.
     */
    private void showDialogByDelegate(final DownloadAlertDialogInfo adInfo) {
        CommonDialogHelper.Listener listener = new CommonDialogHelper.Listener() {

            @Override
            public void onDialogBtnYes() {
                if (adInfo.listener != null) {
                    // No AlertDialog exists on this route, so the listener gets a new no-op DI
                    // each time, which keeps its argument non-null.
                    adInfo.listener.onPositiveBtnClick(new DI());
                }
            }

            @Override
            public void onDialogBtnNo() {
                if (adInfo.listener != null) {
                    adInfo.listener.onNegativeBtnClick(new DI());
                }
            }

            @Override
            public void onDialogCancel() {
                if (adInfo.listener != null) {
                    adInfo.listener.onCancel(new DI());
                }
            }
        };
        // The info object's hash code, as a string, is the dialog key, so the same info object
        // always gives the same key.
        CommonDialogHelper.showDialog(String.valueOf(adInfo.hashCode()),
                adInfo.title, adInfo.message, listener);
    }

    /**
     * DialogInterface whose cancel and dismiss do nothing, so listeners that call them on the
     * delegate route have no effect.
     */
    class DI implements DialogInterface {
        @Override
        public void cancel() {}

        @Override
        public void dismiss() {}
    }
}
