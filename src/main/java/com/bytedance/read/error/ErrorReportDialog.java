package com.bytedance.read.error;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.read.R;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error report dialog of the reader menu: the user picks one or more error types for the book and
 * sends them as a "reader_error_report" event.
 */
public class ErrorReportDialog extends Dialog {

    private final String bookId;

    public ErrorReportDialog(Activity activity, String bookId) {
        super(activity);
        this.bookId = bookId;
        setContentView(R.layout.dialog_error_report);
        final ViewGroup types = (ViewGroup) findViewById(R.id.error_types);
        for (int i = 0; i < types.getChildCount(); i++) {
            types.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }
        findViewById(R.id.error_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(types);
            }
        });
    }

    private void submit(ViewGroup types) {
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < types.getChildCount(); i++) {
            if (types.getChildAt(i).isSelected()) {
                chosen.put(String.valueOf(types.getChildAt(i).getTag()));
                types.getChildAt(i).setSelected(false);
            }
        }
        if (chosen.length() == 0) {
            ToastUtils.showToast(getContext().getString(R.string.error_report_choose));
            return;
        }
        try {
            EventReporter.reportEvent("reader_error_report", new JSONObject().put("book_id", bookId).put("types", chosen));
        } catch (JSONException ignored) {
        }
        ToastUtils.showToast(getContext().getString(R.string.error_report_thanks));
        dismiss();
    }

    public void release() {
        if (isShowing()) {
            dismiss();
        }
    }
}
