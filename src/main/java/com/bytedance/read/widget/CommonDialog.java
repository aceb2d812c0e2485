/*
 * Shows a dialog that hosts a content view from the caller, an optional close button and one text
 * button, and reports confirm or cancel through ButtonListener. The setters only store their
 * values, and onCreate reads them. Everything must therefore be set before the dialog is first
 * shown, because later changes do not reach the built views.
 */
package com.bytedance.read.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;

public class CommonDialog extends Dialog {
    private View closeView;
    private TextView buttonTextView;
    private InterceptFrameLayout contentLayout;
    private View contentView = null;
    private boolean cancelable = true;
    private String buttonText = "";
    private boolean intercept = false;
    private ButtonListener buttonListener;

    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    public void setCustomContent(View content) {
        contentView = content;
    }

    /**
     * Only controls whether the close button is visible. It does not change whether the Dialog
     * itself can be cancelled.
     */
    public void setCloseButtonVisible(boolean show) {
        this.cancelable = show;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.setContentView(R.layout.widget_common_dialog);
            // A failure here is printed, and onCreate then goes on to look up the views.
            this.getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contentView != null) {
            // The custom view goes into the same container that is configured below as the
            // InterceptFrameLayout with the stored intercept flag.
            FrameLayout frameLayout = findViewById(R.id.fl_common_dialog_content);
            frameLayout.addView(contentView);
        }

        contentLayout = findViewById(R.id.fl_common_dialog_content);
        contentLayout.setIntercept(intercept);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                // Tapping the content area reports onCancel and dismisses, but only when a
                // listener is set. Without a listener the tap does nothing.
                if (buttonListener != null) {
                    buttonListener.onCancel();
                    dismiss();
                }
            }
        });

        closeView = findViewById(R.id.iv_common_dialog_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                // The close button dismisses without notifying the ButtonListener.
                dismiss();
            }
        });
        closeView.setVisibility(cancelable ? View.VISIBLE : View.GONE);

        buttonTextView = findViewById(R.id.tv_common_dialog_button_text);
        buttonTextView.setText(buttonText);
        buttonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickInstrumentation.onClick(view);
                // As with the content tap, confirm notifies and dismisses only when a listener is
                // set.
                if (buttonListener != null) {
                    buttonListener.onConfirm();
                    dismiss();
                }
            }
        });
    }

    public interface ButtonListener {
        void onConfirm();

        void onCancel();
    }
}
