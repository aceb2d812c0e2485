/*
 * Shows a confirmation dialog with the given message about a permission. Confirming opens the
 * system settings details screen for this app's package. Both buttons dismiss the dialog and
 * report a click event, typed yes or no, with the page recorder taken from the context.
 */
package com.bytedance.read.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.read.R;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.widget.ConfirmDialogBuilder;

public class PermissionDialog {

    public static void show(final Context context, String msg) {
        ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(context);
        // A touch outside the dialog does not dismiss it; the buttons close it through
        // setDismissOnClick.
        dialog.setTitleRes(R.string.permission_setting).setMessage(msg)
                .setCancelTextRes(R.string.request_permission_cancel)
                .setConfirmTextRes(R.string.request_permission_setting)
                .setDismissOnClick(true)
                .setCanceledOnTouchOutside(false)
                .setDialogListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // Needed because the context may not be an activity, and starting an
                        // activity from a non-activity context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The package: URI selects which app's details page the settings screen
                        // shows.
                        Uri packageUri = Uri.fromParts("package", com.ss.android.downloadlib.c.f.a(), null);
                        intent.setData(packageUri);
                        context.startActivity(intent);
                        EventReporter.report("click", new PageRecorder("reader",
                                "popup", "authority", ReportHelper.getPageRecorder((Object) context)).addParam("type", "yes"));
                    }

                    @Override
                    public void onCancel() {
                        EventReporter.report("click", new PageRecorder("reader",
                                "popup", "authority", ReportHelper.getPageRecorder((Object) context)).addParam("type", "no"));
                    }
                });
        dialog.show();
    }
}
