/*
 * Collects texts, listeners and flags for a confirmation dialog through chained setters. Each call
 * to create builds a fresh Dialog from the widget_confirm_dialog layout, and show creates one and
 * shows it. Empty texts hide their views, and night mode recolours the body. After the first
 * layout, a pre-draw listener chooses the vertical padding of the text block from the title and
 * message line counts.
 */
package com.bytedance.read.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.util.ScreenUtils;

/**
 * 使用范例：
 * ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
 * builder.setTitle("title");
 * builder.setConfirmButton("确定", new View.OnClickListener() {
 * onClick(View view) {
 * ...
 * }
 * });
 * builder.show();
 */

public class ConfirmDialogBuilder {
    /**
     * Title, message and both button texts start as empty strings, which keeps the matching views
     * hidden until they are set.
     */
    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    /**
     * cancelable, canceledOnTouchOutside and dismissOnClick default to true, while nightMode and
     * darkViewVisible default to false.
     */
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private boolean dismissOnClick;
    private boolean darkViewVisible;
    private boolean nightMode;
    private Context context;
    /**
     * A button's own listener takes priority over dialogListener. When one is set, the dialog
     * listener is not called for that button.
     */
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private ConfirmDialogListener dialogListener;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
        title = "";
        message = "";
        confirmText = "";
        cancelText = "";
        cancelable = true;
        canceledOnTouchOutside = true;
        dismissOnClick = true;
    }

    public ConfirmDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Each Res variant resolves the string through the builder's context and hands it to the plain
     * setter.
     */
    public ConfirmDialogBuilder setTitleRes(@StringRes int resId) {
        return setTitle(context.getString(resId));
    }

    public ConfirmDialogBuilder setMessageRes(@StringRes int resId) {
        return setMessage(context.getString(resId));
    }

    public ConfirmDialogBuilder setConfirmButtonRes(@StringRes int resId, View.OnClickListener listener) {
        return setConfirmButton(context.getString(resId), listener);
    }

    public ConfirmDialogBuilder setCancelButtonRes(@StringRes int resId, View.OnClickListener listener) {
        return setCancelButton(context.getString(resId), listener);
    }

    public ConfirmDialogBuilder setConfirmTextRes(@StringRes int resId) {
        return setConfirmText(context.getString(resId));
    }

    public ConfirmDialogBuilder setCancelTextRes(@StringRes int resId) {
        return setCancelText(context.getString(resId));
    }

    /**
     * Changes only the text, so a listener set earlier through setConfirmButton is kept.
     */
    public ConfirmDialogBuilder setConfirmText(String text) {
        this.confirmText = text;
        return this;
    }

    public ConfirmDialogBuilder setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public ConfirmDialogBuilder setConfirmButton(String text, View.OnClickListener listener) {
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setCancelButton(String text, View.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ConfirmDialogBuilder setDialogListener(ConfirmDialogListener listener) {
        this.dialogListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setDismissOnClick(boolean dismiss) {
        this.dismissOnClick = dismiss;
        return this;
    }

    public ConfirmDialogBuilder setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        return this;
    }

    public ConfirmDialogBuilder setDarkViewVisible(boolean visible) {
        this.darkViewVisible = visible;
        return this;
    }

    public Dialog create() {
        // Every call builds a new Dialog. The click handlers read the builder's listener and
        // dismissOnClick fields at click time, so changes made to the builder after create still
        // affect them.
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.widget_confirm_dialog);
        final ViewGroup layoutText = dialog.findViewById(R.id.layout_text);
        final TextView titleTv = (TextView) layoutText.findViewById(R.id.dialog_title);
        final TextView messageTv = (TextView) layoutText.findViewById(R.id.dialog_message);
        final TextView confirmTv = (TextView) dialog.findViewById(R.id.dialog_confirm);
        final TextView cancelTv = (TextView) dialog.findViewById(R.id.dialog_negative);
        final View buttonLine = (View) dialog.findViewById(R.id.line_button);
        final View backgroundView = (View) dialog.findViewById(R.id.dark_view);

        // Show the divider between the buttons only when both have text
        if (!TextUtils.isEmpty(cancelText) && !TextUtils.isEmpty(confirmText)) {
            buttonLine.setVisibility(View.VISIBLE);
        }

        if (darkViewVisible) {
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            backgroundView.setVisibility(View.GONE);
        }

        // Night mode recolours the title, the message, the cancel text and the content background.
        // The confirm text keeps its layout colour.
        if (nightMode) {
            int textColor = context.getResources().getColor(R.color.base_dialog_text_night);
            dialog.findViewById(R.id.layout_dialog_content).setBackgroundResource(R.color.base_dialog_background_night);
            titleTv.setTextColor(textColor);
            messageTv.setTextColor(textColor);
            cancelTv.setTextColor(textColor);
        }

        // Texts are applied before the padding listener is registered, so the first layout pass
        // already measures the final strings.
        setTextOrHide(titleTv, title);
        setTextOrHide(messageTv, message);
        setTextOrHide(confirmTv, confirmText);
        setTextOrHide(cancelTv, cancelText);

        adjustPaddingOnLayout(layoutText, titleTv, messageTv);

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Only one callback runs per click: the button's own listener if set, otherwise
                // the matching ConfirmDialogListener method, and neither if both are null.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else if (dialogListener != null) {
                    dialogListener.onConfirm();
                }
                // With dismissOnClick false, the dialog stays open after either button and the
                // caller must dismiss it.
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                } else if (dialogListener != null) {
                    dialogListener.onCancel();
                }
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    private void adjustTextPadding(ViewGroup layoutText, int titleLines, int messageLines) {
        // Padding cases in dp, with top equal to bottom: a title of two or more lines alone gives
        // 26, a one-line title alone 35, a one-line title with a one-line message 26, and a
        // one-line title with a longer message 23. Any other mix, such as no title or a multi-line
        // title with a message, keeps the layout's own padding.
        if (titleLines >= 2 && messageLines == 0) {
            setVerticalPadding(layoutText, 26f, 26f);
        } else if (titleLines == 1 && messageLines == 0) {
            setVerticalPadding(layoutText, 35f, 35f);
        } else if (titleLines == 1 && messageLines == 1) {
            setVerticalPadding(layoutText, 26f, 26f);
        } else if (titleLines == 1 && messageLines >= 2) {
            setVerticalPadding(layoutText, 23f, 23f);
        }
    }

    private void setVerticalPadding(View v, float top, float bottom) {
        // Forces left and right padding to 0. The dp values are converted to pixels for the
        // builder's context and truncated to int.
        v.setPadding(0, (int) ScreenUtils.dpToPx(context, top), 0, (int) ScreenUtils.dpToPx(context, bottom));
    }

    private void adjustPaddingOnLayout(final ViewGroup layoutText, final TextView titleView, final TextView messageView) {
        if (layoutText == null) {
            return;
        }
        // Line counts are only known after layout, so the check runs just before the first draw.
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // An empty title or message counts as 0 lines, which matches its view being hidden
                // by setTextOrHide.
                int titleLines = (titleView != null && !TextUtils.isEmpty(title))
                        ? titleView.getLineCount() : 0;
                int messageLines = (messageView != null && !TextUtils.isEmpty(message))
                        ? messageView.getLineCount() : 0;

                adjustTextPadding(layoutText, titleLines, messageLines);
                // The listener removes itself after its first run, so padding is set once per
                // dialog. Returning true lets that draw go ahead.
                layoutText.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };
        layoutText.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public Dialog show() {
        Dialog dialog = create();
        dialog.show();
        return dialog;
    }

    /**
     * A null or empty text hides the view with GONE so it takes no space. A non-empty text is set
     * and makes the view visible again.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }
}
