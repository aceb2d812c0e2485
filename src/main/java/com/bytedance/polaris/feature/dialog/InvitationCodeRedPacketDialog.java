/*
 * Full-screen dialog that asks the user to invite friends, with texts and an optional agreement
 * line taken from the task_rule config. The constructor reads the config and its client_show flag,
 * inflates the layout and wires the buttons, then fills the texts. show and dismiss set and clear
 * the invitation-code manager's upload-pending flag. When client_show is set they also log
 * agreement show, agree or close events. Both buttons tell the dialog manager to move past the
 * current dialog.
 */
package com.bytedance.polaris.feature.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.DimensionUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.polaris.ConfigManager;
import com.bytedance.polaris.R;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.dialog.PolarisDialogManager;
import com.bytedance.polaris.feature.InvitationCodeManager;
import com.bytedance.polaris.statistics.DialogStatistics;

import org.json.JSONObject;

public class InvitationCodeRedPacketDialog extends Dialog {

    protected Activity activity;

    private View rootView;

    private View contentView;
    private ImageView closeButton;
    private Button inviteButton;
    private TextView agreementText;

    /**
     * Stays false when task_rule is missing. It gates the agreement line, the custom button text
     * and every agreement event.
     */
    private boolean clientShow;

    private JSONObject taskRule;

    /**
     * Decides in dismiss() whether the agree or the close event is logged and what the dismiss
     * statistic records.
     */
    boolean inviteClicked = false;

    public InvitationCodeRedPacketDialog(Activity context) {
        super(context, R.style.PolarisDialog_Fullscreen);
        this.activity = context;
        // task_rule may be null, and every later read checks for that.
        taskRule = ConfigManager.getInstance().getConfig("task_rule");
        if (null != taskRule) {
            this.clientShow = taskRule.optBoolean("client_show", false);
        }
        initViews();
        bindContent();
    }

    private void initViews() {
        setContentView(R.layout.polaris_dialog_invitation_code_red_packet);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeButton = (ImageView) findViewById(R.id.iv_invitation_code_dialog_close);
        inviteButton = (Button) findViewById(R.id.btn_invitation_code_invite);
        rootView = findViewById(R.id.root_view);
        contentView = (RelativeLayout) findViewById(R.id.rl_invitation_code_red_packet_content);
        agreementText = (TextView) findViewById(R.id.tv_invitation_code_user_agreement);
        // The close path passes true to dismissCurrent, while the invite path passes false.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PolarisDialogManager.getInstance().dismissCurrent(true);
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before dismiss(), because dismiss reads it to choose between the
                // agree and close events.
                inviteClicked = true;
                dismiss();
                PolarisDialogManager.getInstance().dismissCurrent(false);
                // Starts login, opens Polaris page 2, then logs the click with the entry point and
                // the current activity's class name; errors while logging are ignored.
                Polaris.login(true, null);
                Polaris.openPolarisPage(getContext(), 2, null);
                try {
                    JSONObject params = new JSONObject();
                    params.put("enter_from", "write_invite_code_auto");
                    Activity activity = Polaris.getCurrentActivity();
                    if (activity != null) {
                        params.put("activity_name", activity.getClass().getName());
                    }
                    Polaris.getApi().onEvent("click_invite_friend", params);
                } catch (Throwable e) {
                }
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskRule == null) {
                    return;
                }
                // A missing or empty rule_url makes the tap do nothing.
                String ruleUrl = taskRule.optString("rule_url", "");
                if (!TextUtils.isEmpty(ruleUrl)) {
                    Polaris.openUrl(Polaris.getContext(), ruleUrl, true);
                }
            }
        });
    }

    private void bindContent() {
        String tip = taskRule != null ? taskRule.optString("content_tip", "") : "";

        String rule = taskRule != null ? taskRule.optString("content_rule", "") : "";

        // If the tip or rule text is empty, or client_show is off, the agreement line is hidden
        // and the content area shrinks to 180 dp.
        if (TextUtils.isEmpty(rule) || TextUtils.isEmpty(tip) || !clientShow) {
            agreementText.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height = (int) DimensionUtils.dipToPx(Polaris.getContext(), 180);
            contentView.setLayoutParams(layoutParams);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(tip + rule);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#FF2A90D7"));
            builder.setSpan(blueSpan, tip.length(), tip.length() + rule.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            agreementText.setText(builder);
        }

        String buttontext = taskRule != null ? taskRule.optString("content_invite_code_button", "") : "";
        // The button keeps its layout text unless client_show is on and a non-empty custom text is
        // configured.
        if (!TextUtils.isEmpty(buttontext) && clientShow) {
            inviteButton.setText(buttontext);
        }
    }

    public boolean isActivityAlive() {
        return !activity.isFinishing();
    }

    @Override
    public void show() {
        // A finishing activity makes show() return without displaying anything or setting the
        // pending flag.
        if (!isActivityAlive()) {
            return;
        }
        super.show();
        InvitationCodeManager.getInstance().setUploadPending(true);
        if (clientShow) {
            try {
                JSONObject params = new JSONObject();
                params.put("position", "invite_code");
                Polaris.getApi().onEvent("task_agreement_show", params);
            } catch (Throwable e) {
                Logger.error("InvitationCodeRedPacketDialog", e.getMessage(), e);
            }
        }
    }

    @Override
    public void dismiss() {
        // Runs for every dismissal, from either button or from outside, so the pending flag is
        // always cleared here.
        super.dismiss();
        InvitationCodeManager.getInstance().setUploadPending(false);
        if (clientShow) {
            DialogStatistics.recordDismiss("invite_code", inviteClicked);
            try {
                JSONObject params = new JSONObject();
                params.put("position", "invite_code");
                if (inviteClicked) {
                    Polaris.getApi().onEvent("task_agreement_agree", params);
                } else {
                    Polaris.getApi().onEvent("task_agreement_close", params);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
