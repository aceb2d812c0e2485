/*
 * Screen that claims the red packet stored under 10001 and shows its amount or an error. onCreate
 * builds the views and reads the "task_rule" and UI configs. A logged-in user gets a receive check
 * after 200 ms; otherwise login starts, and its callback schedules that check or closes the
 * screen. checkLoginAndReceive submits a pending invitation code or goes to retryReceive, which
 * requests packet type 101 at most once per 30 seconds. Task 101 results switch the normal and
 * error headers; onDestroy unregisters the listeners and reports agreement events.
 */
package com.bytedance.polaris.feature;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.polaris.R;
import com.bytedance.polaris.ConfigManager;
import com.bytedance.polaris.depend.PolarisActionCallback;
import com.bytedance.polaris.depend.Polaris;
import com.bytedance.polaris.depend.PolarisApi;
import com.bytedance.polaris.depend.PolarisLoginCallback;
import com.bytedance.polaris.depend.PolarisRewardListener;
import com.bytedance.polaris.depend.PolarisTaskListener;
import com.bytedance.polaris.model.RedPacket;
import com.bytedance.polaris.model.ShareInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 红包页面
 *
 */

public class RedPacketActivity extends FragmentActivity implements
        View.OnClickListener, com.bytedance.common.utility.collection.WeakHandler.IHandler, PolarisLoginCallback, PolarisTaskListener, PolarisRewardListener, RewardInfoManager.RewardInfoListener{

    private TextView moneyText;
    private TextView errorRetryButton;
    private TextView goToTabTaskText;

    private View normalHeader;
    private ShareInfo weixinFriendShare;
    private ShareInfo weixinMomentShare;
    private ShareInfo qqShare;
    private View weixinButton;
    private View momentButton;
    private ProgressDialog progressDialog;
    private RedPacket redPacket;

    private View errorHeader;
    private TextView errorTitle;
    private TextView errorSubtitle;

    /**
     * Routes MSG_RETRY_RECEIVE and EVENT_CHECK_LOGIN_RECEIVE to handleMsg; the delayed login check
     * and every retry go through it.
     */
    private final com.bytedance.common.utility.collection.WeakHandler handler = new com.bytedance.common.utility.collection.WeakHandler(this);
    private static final int MSG_RETRY_RECEIVE = 1002;
    private static final int EVENT_CHECK_LOGIN_RECEIVE = 1003;

    private static final String KEY_LAB_REDPACK_UI = "lab_redpack_ui";
    /**
     * Read from the "from" intent extra. When it is empty, the receive and already-received
     * analytics events are not sent.
     */
    public String fromPosition = "";

    /**
     * Set when the task-tab button is used. It decides between the agree and close events and
     * keeps onDestroy from writing a second dismiss record.
     */
    private boolean tabClicked = false;

    /**
     * Comes from "client_show" in the task_rule config; false when that config is absent.
     */
    private boolean showAgreement = false;

    private TextView remarkText;
    private View shareLayout;
    private View dividerLayout;

    private JSONObject taskRuleJson;

    private TextView userAgreementText;

    /**
     * Set at the end of onDestroy; isDestroyed falls back to it below API 17.
     */
    private boolean destroyed = false;

    /**
     * Limits the 1025 event to one report per screen instance.
     */
    private boolean alreadyReported = false;

    /**
     * Time of the last throttled request in milliseconds. It starts at 0, so the first retry
     * always passes.
     */
    private long lastRetryTime;

    /**
     * True after a successful claim; onDestroy then clears packet 10001.
     */
    private boolean received = false;

    private TextView rewardHintText;

    private RewardInfoManager shareHelper;

    /**
     * Outcome of the last claim; the dismiss and agreement events are skipped after a failure.
     */
    private boolean failed = false;

    private View backButton;

    /**
     * Passed as the third argument of each packet request; set by clearActivityRef and
     * showInvitationDialog.
     */
    private boolean momentShare = false;

    /**
     * A failed or cancelled login closes the screen through onBackPressed. Success waits 200 ms
     * and then checks again through the handler.
     */
    private PolarisActionCallback loginCallback = new PolarisActionCallback() {
        @Override
        public void onResult(boolean isLoginSuccess) {
            if (isLoginSuccess) {
                handler.sendEmptyMessageDelayed(EVENT_CHECK_LOGIN_RECEIVE, 200);
            } else {
                onBackPressed();
            }
        }
    };

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_RETRY_RECEIVE:
                retryReceive();
                break;
            case EVENT_CHECK_LOGIN_RECEIVE:
                checkLoginAndReceive();
                break;
            default:
                break;
        }
    }

    /**
     * initViews must run before initData, which sets text and visibility on the views it finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.polaris_activity_redpacket);
        initViews();
        initData();

        PolarisApi polarisService = Polaris.getApi();
        if(polarisService.isLogin()) {
            handler.sendEmptyMessageDelayed(EVENT_CHECK_LOGIN_RECEIVE, 200);
        }else {
            polarisService.login(this, "all","","", null, loginCallback);
        }

        // These three registrations are undone in onDestroy.
        Polaris.addRewardListener((PolarisRewardListener) this);
        Polaris.addTaskListener((PolarisTaskListener) this);
        InvitationCodeManager.getInstance().setListener(this);
    }

    private void initViews() {
        moneyText = (TextView) findViewById(R.id.redpacket_money_text);
        remarkText = (TextView) findViewById(R.id.redpacket_remark);

        goToTabTaskText = (TextView) findViewById(R.id.tv_go_to_tab_task);
        weixinButton = findViewById(R.id.weixin_btn);
        momentButton = findViewById(R.id.moment_btn);
        normalHeader = findViewById(R.id.normal_header);

        errorHeader = findViewById(R.id.error_header);
        errorTitle = (TextView) findViewById(R.id.redpacket_error_title);
        errorSubtitle = (TextView) findViewById(R.id.redpacket_error_subtitle);
        errorRetryButton = (TextView) findViewById(R.id.redpacket_error_retry);
        shareLayout = findViewById(R.id.redpacket_share_layout);
        dividerLayout = findViewById(R.id.redpacket_divider_layout);

        // Retries at once, bypassing the 30-second throttle and lastRetryTime. The guard keeps the
        // progress dialog off a window that is closing.
        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFinishing() || isDestroyed()) {
                    return;
                }
                Polaris.requestRedPacket(101, 10001, momentShare);
                progressDialog.show();

            }
        });

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        weixinButton.setOnClickListener(this);
        momentButton.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.polaris_loading));

        // Opens the task tab and closes this screen. The dismiss record written here, together
        // with the tabClicked check in onDestroy, ensures it is written once.
        findViewById(R.id.go_to_tab_task_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClicked = true;
                PolarisApi polarisApi = Polaris.getApi();
                polarisApi.onEvent("go_to_tab_task", null);
                polarisApi.openTaskTab();
                finish();

                if (showAgreement && !failed) {
                    com.bytedance.polaris.statistics.DialogStatistics.recordDismiss("redpack", tabClicked);
                }
            }
        });

        rewardHintText = (TextView) findViewById(R.id.tv_redpacket_reward_hint);
        userAgreementText = (TextView) findViewById(R.id.tv_user_agreement);
        // Opens the page given by "rule_url" in the task_rule config; a missing config or an empty
        // URL makes the tap do nothing.
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskRuleJson == null) {
                    return;
                }
                String ruleUrl = taskRuleJson.optString("rule_url", "");
                if (TextUtils.isEmpty(ruleUrl)) {
                    return;
                }
                Polaris.openUrl(RedPacketActivity.this, ruleUrl, true);
            }
        });
    }

    private void initData() {
        taskRuleJson = ConfigManager.getInstance().getConfig("task_rule");
        if (taskRuleJson != null) {
            showAgreement = taskRuleJson.optBoolean("client_show", false);
        }

        shareHelper = RewardInfoManager.getInstance();

        // Registers for share data; onDestroy resets the listener to null.
        shareHelper.setListener(this);

        final Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                fromPosition = bundle.getString("from", "");
            }
        }

        // The new-UI login text is set first, and "content_button" overrides it below when the
        // agreement is shown, so the latter wins when both exist.
        if (isNewUi()) {
            String text = getLoginButtonText();
            if (!TextUtils.isEmpty(text)) {
                goToTabTaskText.setText(text);
            }
        }

        if (taskRuleJson != null) {
            String btnText = taskRuleJson.optString("content_button", "");
            if (!TextUtils.isEmpty(btnText) && showAgreement) {
                goToTabTaskText.setText(btnText);
            }
        }

        // The remark and the agreement swap with INVISIBLE, so the layout keeps its space.
        // updateAgreementText may still remove the agreement with GONE.
        if (showAgreement) {
            UIUtils.setViewVisibility(remarkText, View.INVISIBLE);
            UIUtils.setViewVisibility(userAgreementText, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(remarkText, View.VISIBLE);
            UIUtils.setViewVisibility(userAgreementText, View.INVISIBLE);
        }

        updateAgreementText();
        updateShareVisibility();
    }

    /**
     * Only ever reveals the share row, and only once both qqShare and weixinFriendShare are
     * loaded. weixinMomentShare is not checked, and nothing here hides the row again.
     */
    private void updateShareVisibility() {
        boolean show = qqShare != null && weixinFriendShare != null;

        if (show) {
            UIUtils.setViewVisibility(dividerLayout, View.VISIBLE);
            UIUtils.setViewVisibility(shareLayout, View.VISIBLE);
        }
    }

    /**
     * Hides the agreement (GONE) when either text is empty or the agreement is off. Otherwise it
     * shows content followed by rule and colors only the rule part. Example: content "Read " and
     * rule "rules" give "Read rules", with the span running from 5 to 10.
     */
    private void updateAgreementText() {
        if (taskRuleJson == null) {
            return;
        }

        String content = taskRuleJson.optString("content_tip", "");
        String rule = taskRuleJson.optString("content_rule", "");
        if (TextUtils.isEmpty(rule) || TextUtils.isEmpty(content) || !showAgreement) {
            userAgreementText.setVisibility(View.GONE);
        } else {
            String fullStr = content + rule;
            SpannableStringBuilder ssb = new SpannableStringBuilder(fullStr);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF2A90D7"));
            ssb.setSpan(foregroundColorSpan, content.length(), fullStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            userAgreementText.setText(ssb);
        }

    }

    /**
     * Both this and getLoginButtonText read "lab_redpack_ui". Without that config the new UI is
     * off and the text is empty, which leaves the layout's own text.
     */
    private boolean isNewUi() {
        JSONObject config = ConfigManager.getInstance().getConfig(KEY_LAB_REDPACK_UI);
        if (config == null) {
            return false;
        }

        return config.optBoolean("use_new_ui", false);
    }

    private String getLoginButtonText() {
        JSONObject config = ConfigManager.getInstance().getConfig(KEY_LAB_REDPACK_UI);
        if (config == null) {
            return "";
        } else {
            return config.optString("btn_login", "");
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Does nothing while redPacket is null, as on a failure with no earlier success. When invite
     * text is present, it replaces the hint with the formatted success message.
     */
    private void updateRedPacketView() {
        if(redPacket != null) {
            moneyText.setText(RedPacket.formatAmount(redPacket.amount));
            UIUtils.setViewVisibility(rewardHintText, View.VISIBLE);
            if (!TextUtils.isEmpty(redPacket.inviteText)) {
                String tipText = String.format(getResources().getString(R.string.polaris_fill_in_invitation_code_success_format), redPacket.inviteText);
                rewardHintText.setText(tipText);
                rewardHintText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows exactly one of the two headers. Error 1025 shows the subtitle without the retry button
     * and reports its event once; any other error offers retry. Errors while building the
     * analytics event are ignored.
     */
    private void showResult(boolean success, int errorCode) {
        UIUtils.setViewVisibility(normalHeader, success ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(errorHeader, success ? View.GONE : View.VISIBLE);
        if(!success) {
            UIUtils.setViewVisibility(errorTitle, View.VISIBLE);
            if(errorCode == 1025) {
                if(!alreadyReported) {
                    alreadyReported = true;
                    try {
                        if(!TextUtils.isEmpty(fromPosition)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("red_packet_position", fromPosition);
                            PolarisApi polarisService = Polaris.getApi();
                            jsonObject.put("is_logged_in", polarisService.isLogin() ? String.valueOf(1) : String.valueOf(0));
                            polarisService.onEvent("already_receive_red_packet", jsonObject);
                        }
                    } catch (Throwable e) {
                        
                    }
                }
                UIUtils.setViewVisibility(errorSubtitle, View.VISIBLE);
                UIUtils.setViewVisibility(errorRetryButton, View.GONE);
                errorTitle.setText(R.string.polaris_redpacket_already_get);
            } else {
                UIUtils.setViewVisibility(errorSubtitle, View.GONE);
                UIUtils.setViewVisibility(errorRetryButton, View.VISIBLE);
                errorTitle.setText(R.string.polaris_redpacket_network_error);
            }
        }
    }

    /**
     * A null or empty map keeps the previous share entries. Otherwise all three are replaced, with
     * null for any missing key.
     */
    @Override
    public void onDataLoaded(Map<String, ShareInfo> dataMap) {
        if(dataMap == null || dataMap.isEmpty()) {
            return;
        }
        weixinFriendShare = dataMap.get("weixin_friend");
        weixinMomentShare = dataMap.get("weixin_moment");
        qqShare = dataMap.get("qq");
        updateShareVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops all callbacks to this instance and dismisses a showing progress dialog so its window
     * is not left attached. It then reports agree or close, depending on tabClicked, when the
     * agreement was shown and the claim did not fail.
     */
    @Override
    public void onDestroy() {
        if(received) {
            Polaris.clearRedPacket(10001);
        }
        if (shareHelper != null) {
            shareHelper.setListener(null);
        }
        Polaris.removeRewardListener((PolarisRewardListener)this);
        Polaris.removeTaskListener((PolarisTaskListener) this);
        InvitationCodeManager.getInstance().setListener(null);
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (!tabClicked && showAgreement && !failed) {
            com.bytedance.polaris.statistics.DialogStatistics.recordDismiss("redpack", tabClicked);
        }

        if (showAgreement && !failed) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", "big_redpacket");
                if (tabClicked) {
                    Polaris.getApi().onEvent("task_agreement_agree", jsonObject);
                } else {
                    Polaris.getApi().onEvent("task_agreement_close", jsonObject);
                }
            } catch (Throwable t) {
                com.bytedance.common.utility.Logger.error("RedPacketActivity",t.getMessage(), t);
            }
        }
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Marks packet 10001 with status 3 and records the claim for onDestroy. It then refreshes the
     * amount, shows the normal header, and sends the position and agreement-show events.
     */
    @Override
    public void onSuccess() {
        failed = false;
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        RedPacket red = Polaris.getRedPacket(10001);
        if(red != null) {
            red.status = 3;
        }
        received = true;
        updateRedPacketView();
        showResult(true, -1);
        if(!TextUtils.isEmpty(fromPosition)) {
            try {
                PolarisApi polarisService = Polaris.getApi();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("red_packet_position", fromPosition);
                jsonObject.put("is_logged_in", polarisService.isLogin() ? String.valueOf(1) : String.valueOf(0));
                polarisService.onEvent("receive_red_packet_show", jsonObject);
            } catch (Throwable e) {
                
            }
        }

        if (showAgreement) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", "big_redpacket");
                Polaris.getApi().onEvent("task_agreement_show", jsonObject);
            } catch (Throwable t) {
                com.bytedance.common.utility.Logger.error("RedPacketActivity",t.getMessage(), t);
            }
        }

    }

    /**
     * After the error header is shown, it hides the agreement and relabels the task button; the
     * amount view changes only if an earlier packet exists.
     */
    @Override
    public void onFailed(String message, int errorCode) {
        failed = true;

        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        updateRedPacketView();

        showResult(false, errorCode);

        UIUtils.setViewVisibility(userAgreementText, View.INVISIBLE);
        goToTabTaskText.setText(R.string.polaris_get_more_money);

    }

    /**
     * Only type 101 concerns this screen. The packet is read first and then cleared by its id; the
     * amount is shown and the progress dialog closed as for a reward.
     */
    @Override
    public void onTaskSuccess(int type) {
        if (type != 101) {
            return;
        }
        redPacket = Polaris.getRedPacket(10001);
        if(redPacket != null) {
            Polaris.clearRedPacket(redPacket.id);
            onSuccess();
        }
    }

    /**
     * Failures of other task types are ignored.
     */
    @Override
    public void onTaskFailed(int type, int errorCode, String message) {
        if (type != 101) {
            return;
        }
        onFailed(message, errorCode);
    }

    /**
     * Requests again with momentShare false through the handler, still subject to the 30-second
     * throttle.
     */
    @Override
    public void clearActivityRef() {
        momentShare = false;
        handler.sendEmptyMessage(MSG_RETRY_RECEIVE);
    }

    /**
     * Same as clearActivityRef, but with momentShare true.
     */
    @Override
    public void showInvitationDialog() {
        momentShare = true;
        handler.sendEmptyMessage(MSG_RETRY_RECEIVE);
    }

    @Override
    public void onBackPressed() {
        // Prevents a second finish and relaunch when back is pressed while the screen is already
        // finishing.
        if(isFinishing()) {
            return;
        }
        Intent intent = null;
        if(isTaskRoot()) {
            // last activity in the task: relaunch the app's entry screen afterwards
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        finish();
        if(intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Throttled to one request per 30 000 ms: a call 12 s after the last returns at once, and one
     * after 31 s requests packet 101 and the reward info again. The request goes out even if the
     * screen is closing; only the progress dialog is guarded.
     */
    private void retryReceive() {

        if(System.currentTimeMillis() - lastRetryTime < 30 * 1000) {
            return;
        }
        lastRetryTime = System.currentTimeMillis();
        Polaris.requestRedPacket(101, 10001, momentShare);
        shareHelper.fetchRewardInfo();
        if(isFinishing() || isDestroyed()) {
            return;
        }
        progressDialog.show();
    }

    /**
     * An unsubmitted invitation code is submitted first. Otherwise the red packet is requested
     * directly. The progress dialog is dismissed by onSuccess or onFailed.
     */
    private void checkLoginAndReceive() {

        String code = InvitationCodeManager.getInstance().getInvitationCode(getApplicationContext());
        if (TextUtils.isEmpty(code) || InvitationCodeManager.getInstance().isUploadSucceed()) {
            handler.sendEmptyMessage(MSG_RETRY_RECEIVE);
        } else {
            // No packet request is made on this path; the screen only waits for task results.
            Polaris.submitInvitationCode(code, true);
            if(isFinishing() || isDestroyed()) {
                return;
            }

            progressDialog.show();
        }
    }

    /**
     * Activity.isDestroyed exists from API 17. Below that, or if the call throws, the flag set in
     * onDestroy is used.
     */
    @Override
    public boolean isDestroyed() {
        if(Build.VERSION.SDK_INT < 17 ){
            return destroyed;
        }
        try{
            return super.isDestroyed();
        }catch (Throwable e){
            return destroyed;
        }
    }
}
