/*
 * Runs a checkout counter in one activity that swaps six screens (confirm, payment method,
 * password, completion, verification code, discount), tracked by fragmentShowType and one field
 * per screen. switchFragment removes an outgoing screen, hides the rest, then reshows or creates
 * the target. The number of live screens and fragmentShowType together decide what back does.
 * Local broadcasts registered in onCreate are passed to whichever screen currentFragment holds.
 * Each resume posts a 300 ms task that reads the shared pay result in TTCJPayApiManager, together
 * with paymentType, to show completion, refresh confirm, offer a return dialog or apply a callback
 * result.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ttcjpaysdk.R;
import com.android.ttcjpaysdk.utils.PayLifecycleHelper;
import com.android.ttcjpaysdk.utils.TTCJPayUtils;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayApiManager;
import com.android.ttcjpaysdk.ttcjpaybase.TTCJPayBaseActivity;
import com.android.ttcjpaysdk.ttcjpaybase.TTCJPayBaseFragment;
import com.android.ttcjpaysdk.ttcjpaydata.TTCJPayPaymentMethodInfo;
import com.android.ttcjpaysdk.ttcjpayfragment.TTCJPayDiscountFragment;
import com.android.ttcjpaysdk.ttcjpayfragment.TTCJPayPasswordFragment;
import com.android.ttcjpaysdk.ttcjpayfragment.TTCJPayPaymentCompleteFragment;
import com.android.ttcjpaysdk.ttcjpayfragment.TTCJPayPaymentConfirmFragment;
import com.android.ttcjpaysdk.ttcjpayfragment.TTCJPayPaymentMethodFragment;
import com.android.ttcjpaysdk.ttcjpayfragment.TTCJPayVerificationCodeFragment;
import com.android.ttcjpaysdk.ttcjpaythirdpartypayment.TTCJPayThirdPartyPayment;
import com.android.ttcjpaysdk.ttcjpayview.TTCJPayCommonDialog;

/**
 * 收银台界面
 */

public class TTCJPayCheckoutCounterActivity extends TTCJPayBaseActivity {

    /**
     * Set to true by the lifecycle listener on home, recent-apps or screen lock. Cleared by each
     * of the handlers that the delayed resume task calls.
     */
    private volatile boolean processing;

    /**
     * Set in onResume when the trade type is "MWEB" and the pay result code is 0 for "wx" or
     * "alipay". While true, onBackPressed ignores the key. Only resetToConfirm clears it.
     */
    private volatile boolean mwebPaySuccess;

    public static String checkoutTag;
    /**
     * session_token
     */
    private String sessionToken = "";
    
    /**
     * Starts empty and is only reached through its accessors, so screens use the activity to hand
     * this value to each other.
     */
    private String secondaryToken = "";
    /**
     * 活体识别返回参数，可能为空
     */
    private String liveDetectionToken = "";
    /**
     * 用户选择的支付方式
     */
    private String paymentType;

    /**
     * Defaults to "allPayment" and is pushed into the payment method screen both when it is
     * created and when it is reshown. setPaymentTypeFilter must therefore run before switching to
     * show type 1 for the new filter to apply.
     */
    private String paymentTypeFilter = "allPayment";
    /**
     * 选择支付方式界面
     */
    private TTCJPayPaymentMethodFragment paymentMethodFragment;
    /**
     * 收银台首页
     */
    private TTCJPayPaymentConfirmFragment paymentConfirmFragment;
    /**
     * 密码界面
     */
    private TTCJPayPasswordFragment passwordFragment;
    /**
     * 支付完成界面
     */
    private TTCJPayPaymentCompleteFragment paymentCompleteFragment;
    /**
     * 验证码界面
     */
    private TTCJPayVerificationCodeFragment verificationCodeFragment;
    /**
     * 优惠界面
     */
    private TTCJPayDiscountFragment discountFragment;
    /**
     * showType 0：收银台首页
     * showType 1：选择支付方式界面
     * showType 2：密码界面
     * showType 3: 支付完成界面
     * showType 4: 验证码界面
     * showType 5: 优惠界面
     */
    private int fragmentShowType = 0;

    /**
     * currentFragment用来标识当前屏幕显示的Fragment
     */
    private Fragment currentFragment = null;

    /**
     * 支付方式信息
     */
    private TTCJPayPaymentMethodInfo paymentMethodInfo;

    /**
     * When true on resume and paymentType is "alipay", and no earlier branch of the resume task
     * matched, handleAlipayRetry runs. Every resume handler resets it to false.
     */
    private volatile boolean resultPending;

    /**
     * 为true时，回到界面后弹出返回确认框
     */
    private volatile boolean loadingFlag;

    /**
     * Read only in onBackPressed for the password and verification code screens. When true, back
     * closes the whole counter instead of stepping back to a previous screen.
     */
    private volatile boolean backEnabled;

    public boolean isBackEnabled() {
        return backEnabled;
    }

    /**
     * Screens set this before leaving the app. On the next resume, unless a pay result code 0, 102
     * or 104 for "wx" or "alipay" matched first, the current screen's animation is played and the
     * return dialog is shown.
     */
    public void setLoadingFlag(boolean loadingFlag) {
        this.loadingFlag = loadingFlag;
    }

    public boolean isLoadingFlag() {
        return loadingFlag;
    }

    public void setResultPending(boolean resultPending) {
        this.resultPending = resultPending;
    }

    public boolean isResultPending() {
        return resultPending;
    }

    /**
     * 监听修改密码广播
     */
    private PwdChangeReceiver pwdChangeReceiver = new PwdChangeReceiver();
    /**
     * Notifies passwordFragment whenever that field is non-null, even if the password screen is
     * hidden and another screen is current.
     */
    private class PwdChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.ttcjpaysdk.ttcjpayactivity.pwd.change.action".equals(intent.getAction())) {
                if(passwordFragment != null) {
                    passwordFragment.onPasswordChanged();
                }
            }
        }
    }

    /**
     * 监听活体识别结果广播
     */
    private LiveDetectionReceiver liveDetectionReceiver = new LiveDetectionReceiver();
    /**
     * Stores the token first, then resumes payment on the current screen. If currentFragment is
     * none of the three handled types, the token is still kept for later reads through
     * getLiveDetectionToken.
     */
    private class LiveDetectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.ttcjpaysdk.ttcjpayactivity.live.detection.succeed.action".equals(intent.getAction())) {
                String token = "";
                // Without this extra, the token stays as the empty string it was initialised to.
                if (intent.hasExtra("tt_cj_pay_live_detection_succeed_token")) {
                    token = intent.getStringExtra("tt_cj_pay_live_detection_succeed_token");
                }
                // 活体识别成功，继续支付流程
                setLiveDetectionToken(token);
                if(null != currentFragment) {
                    // The password screen is given the session token and the payment type, the
                    // confirm screen only the payment type, and the verification code screen
                    // neither.
                    if(currentFragment instanceof TTCJPayPasswordFragment) {
                        // 密码界面支付
                        ((TTCJPayPasswordFragment) currentFragment).continuePay(getSessionToken(), getPaymentType());
                    } else if (currentFragment instanceof TTCJPayPaymentConfirmFragment) {
                        // 首页支付
                        ((TTCJPayPaymentConfirmFragment) currentFragment).continuePay(getPaymentType());
                    } else if (currentFragment instanceof TTCJPayVerificationCodeFragment){
                        // 验证码界面支付
                        ((TTCJPayVerificationCodeFragment) currentFragment).continuePay();
                    }
                }
            }
        }
    }

    /**
     * 监听处理完成回调接口广播
     */
    private ExecuteDoneReceiver executeDoneReceiver = new ExecuteDoneReceiver();
    /**
     * Only the confirm screen reacts. If another screen is current when the broadcast arrives, the
     * event is dropped.
     */
    private class ExecuteDoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.ttcjpaysdk.ttcjpayactivity.notify.create.interface.execute.done.action".equals(intent.getAction())) {
                if(currentFragment != null && currentFragment instanceof TTCJPayPaymentConfirmFragment) {
                    ((TTCJPayPaymentConfirmFragment) currentFragment).onExecuteDone();
                }
            }
        }
    }

    /**
     * 监听隐藏收银台fragment广播
     */
    private HideFragmentReceiver hideFragmentReceiver = new HideFragmentReceiver();
    /**
     * The same onHideFragment(false, false) call is made on the password, confirm or verification
     * code screen. Any other current screen ignores the broadcast.
     */
    private class HideFragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.ttcjpaysdk.ttcjpayactivity.hide.fragment.action".equals(intent.getAction())) {
                if(currentFragment != null) {
                    if(currentFragment instanceof TTCJPayPasswordFragment) {
                        ((TTCJPayPasswordFragment)currentFragment).onHideFragment(false, false);
                    } else if(currentFragment instanceof TTCJPayPaymentConfirmFragment) {
                        ((TTCJPayPaymentConfirmFragment)currentFragment).onHideFragment(false, false);
                    } else if(currentFragment instanceof TTCJPayVerificationCodeFragment) {
                        ((TTCJPayVerificationCodeFragment)currentFragment).onHideFragment(false, false);
                    }
                }
            }
        }
    }

    /**
     * Created and started at the end of onCreate and stopped in onDestroy. Its only effect here is
     * to set processing.
     */
    private PayLifecycleHelper statusHelper = null;

    /**
     * Bound to the main looper and used only for the delayed resume task. onDestroy clears its
     * queue so that task cannot run after the activity is destroyed.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper());

    /**
     * 创建收银台首个界面
     */
    @Override
    public Fragment createFragment() {
        // Seeds paymentType from the checkout response's default before the first screen is built.
        if(TTCJPayApiManager.checkoutResponse != null) {
            this.paymentType = TTCJPayApiManager.checkoutResponse.payInfo.defaultPaymentType;
        }
        // fragmentShowType starts at 0, so the first screen created is the confirm screen.
        return createFragmentForShowType();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    /**
     * 分发fragment动作，目前只有确认支付跟支付结果界面
     */
    @Override
    public void dispatchFragmentAction(int code) {
        // Only the confirm and completion screens receive action codes. For any other current
        // screen the code is discarded.
        if(null != currentFragment && currentFragment instanceof  TTCJPayPaymentConfirmFragment) {
            ((TTCJPayPaymentConfirmFragment) currentFragment).handleFragmentAction(code);
        } else if(null != currentFragment && currentFragment instanceof  TTCJPayPaymentCompleteFragment) {
            ((TTCJPayPaymentCompleteFragment) currentFragment).handleFragmentAction(code);
        }
    }

    /**
     * activity的生命周期函数
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered through LocalBroadcastManager, so only broadcasts sent within this process
        // reach these receivers. Each one is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(pwdChangeReceiver,
                new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.pwd.change.action"));

        LocalBroadcastManager.getInstance(this).registerReceiver(liveDetectionReceiver,
                new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.live.detection.succeed.action"));

        LocalBroadcastManager.getInstance(this).registerReceiver(hideFragmentReceiver,
                new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.hide.fragment.action"));

        LocalBroadcastManager.getInstance(this).registerReceiver(executeDoneReceiver,
                new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.notify.create.interface.execute.done.action"));

        statusHelper = new PayLifecycleHelper(this);
        // Each of the three callbacks only raises processing. Nothing is done to the screens here.
        statusHelper.setListener(new PayLifecycleHelper.PayLifecycleListener() {
            @Override
            public void onHomePressed() {
                processing = true;
            }

            @Override
            public void onRecentAppsPressed() {
                processing = true;
            }

            @Override
            public void onScreenLocked() {
                processing = true;
            }
        });
        statusHelper.start();
    }

    /**
     * activity的生命周期函数
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pwdChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pwdChangeReceiver);
        }

        if(liveDetectionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(liveDetectionReceiver);
        }

        if(hideFragmentReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(hideFragmentReceiver);
        }

        if(executeDoneReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(executeDoneReceiver);
        }

        if(statusHelper != null) {
            statusHelper.stop();
        }

        // Drops a resume task still waiting out its 300 ms delay, so it never touches a destroyed
        // activity.
        resultHandler.removeCallbacksAndMessages(null);

        // Dismisses the dialog so its window does not outlive the activity.
        if(null != returnDialog) {
            returnDialog.dismiss();
        }

    }

    /**
     * activity的生命周期函数
     */
    @Override
    protected void onResume() {
        super.onResume();

        // This only sets the flag and never clears it. A resume that fails these checks keeps any
        // earlier true value until resetToConfirm runs.
        if(TTCJPayApiManager.checkoutResponse != null && TTCJPayApiManager.checkoutResponse.payInfo != null && TTCJPayApiManager.checkoutResponse.payInfo.tradeInfo != null &&
                TTCJPayApiManager.checkoutResponse.payInfo.tradeInfo.channelInfo != null && "MWEB".equals(TTCJPayApiManager.checkoutResponse.payInfo.tradeInfo.channelInfo.tradeType) &&
                TTCJPayApiManager.getInstance() != null && TTCJPayApiManager.getInstance().getPayResult() != null &&
                ((TTCJPayApiManager.getInstance().getPayResult().getCode() == 0 && "wx".equals(paymentType)) ||
                        (TTCJPayApiManager.getInstance().getPayResult().getCode() == 0 && "alipay".equals(paymentType)))) {
            mwebPaySuccess = true;
        }

        // Branches are tried in order, and only the first match runs. For example, code 104 with
        // paymentType "wx" calls refreshConfirmFragment. Code 106 while loadingFlag is true shows
        // the return dialog instead of calling handleCallbackResult, because the loadingFlag
        // branch comes earlier.
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(TTCJPayApiManager.getInstance() != null && TTCJPayApiManager.getInstance().getPayResult() != null &&
                        ((TTCJPayApiManager.getInstance().getPayResult().getCode() == 0 && "wx".equals(paymentType)) ||
                        (TTCJPayApiManager.getInstance().getPayResult().getCode() == 0 && "alipay".equals(paymentType)))) {
                    // resetToConfirm switches to show type 3, the completion screen, without
                    // animation.
                    resetToConfirm();
                } else if(TTCJPayApiManager.getInstance() != null && TTCJPayApiManager.getInstance().getPayResult() != null &&
                        ((TTCJPayApiManager.getInstance().getPayResult().getCode() == 104 && "wx".equals(paymentType)) ||
                        (TTCJPayApiManager.getInstance().getPayResult().getCode() == 104 && "alipay".equals(paymentType)) ||
                        (TTCJPayApiManager.getInstance().getPayResult().getCode() == 102 && "wx".equals(paymentType)) ||
                        (TTCJPayApiManager.getInstance().getPayResult().getCode() == 102 && "alipay".equals(paymentType)))) {
                    // Codes 102 and 104 refresh the confirm screen in place. No screen switch
                    // happens here.
                    refreshConfirmFragment();
                } else if(isLoadingFlag()) {
                    // The animation is played only when the current screen is a
                    // TTCJPayBaseFragment. The dialog is shown either way.
                    if(currentFragment != null && currentFragment instanceof TTCJPayBaseFragment) {
                        ((TTCJPayBaseFragment)currentFragment).playAnimation(false, false);
                    }
                    showReturnDialog();
                } else if(TTCJPayApiManager.getInstance() != null && TTCJPayApiManager.getInstance().getPayResult() != null &&
                        TTCJPayApiManager.getInstance().getPayResult().getCode() == 106) {
                    // Code 106 is handled whatever paymentType holds.
                    handleCallbackResult();
                } else if (isResultPending() && "alipay".equals(getPaymentType())) {
                    // Reached only when no pay result branch matched and loadingFlag is false.
                    handleAlipayRetry();
                }
            }
        }, 300);
    }

    /**
     * activity的生命周期函数
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing or negative show type is ignored. With previousShowType -1 nothing is removed,
        // so the old screen is only hidden. For example, extra 3 while on 0 hides confirm and
        // creates completion without animation.
        if (intent != null && intent.hasExtra("TTCJPayKeyFragmentShowType")) {
            int showType = intent.getIntExtra("TTCJPayKeyFragmentShowType", -1);
            if(showType >= 0) {
                switchFragment(-1, showType, false);
            }
        }
    }

    /**
     * 处理后退键，返回上一界面或关闭并退出收银台
     */
    @Override
    public void onBackPressed() {

        // A press is ignored when TTCJPayUtils.isClickValid() returns false, or after an MWEB
        // payment has been seen as successful.
        if (!TTCJPayUtils.isClickValid() || mwebPaySuccess) {
            return;
        }

        // With only one live screen, back exits the counter whatever the show type, unless that
        // screen reports it is processing.
        if(getFragmentCount() ==1) {
            Fragment fragment = getCurrentFragment();
            if (!handlesBackPress(fragment)) {
                closeFragmentAndExit(fragment);
            }
        } else {
            // With several live screens, back steps back. Method and discount screens return to
            // confirm. The password screen returns to confirm unless backEnabled. The verification
            // code screen returns to password or confirm. Confirm and completion exit.
            switch (fragmentShowType) {
                case 0:
                case 3:
                    Fragment fragment = getCurrentFragment();
                    if (!handlesBackPress(fragment)) {
                        closeFragmentAndExit(fragment);
                    }
                    break;
                case 1:
                    switchFragment(1, 0, true);
                    break;
                case 2:
                    Fragment currentFragment = getCurrentFragment();
                    if (!handlesBackPress(currentFragment)) {
                        if (isBackEnabled()) {
                            closeFragmentAndExit(currentFragment);
                        } else {
                            switchFragment(2, 0, true);
                        }
                    }
                    break;
                case 4:
                    Fragment vertifyCodeFragment = getCurrentFragment();
                    if (!handlesBackPress(vertifyCodeFragment)) {
                        if (isBackEnabled()) {
                            closeFragmentAndExit(vertifyCodeFragment);
                        } else {
                            // An empty session token means no password screen led here. For
                            // example, "" gives switchFragment(4, 0, true), while any non-empty
                            // token gives switchFragment(4, 2, true).
                            if(TextUtils.isEmpty(getSessionToken())) {
                                switchFragment(4, 0, true);
                            } else {
                                switchFragment(4, 2, true);
                            }
                        }
                    }
                    break;
                case 5:
                    switchFragment(5, 0, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 关闭并退出界面
     */
    private void closeFragmentAndExit(Fragment fragment) {
        // Marks the confirm screen as closing before the exit animation starts, even when it is
        // not the screen being closed.
        if(null != paymentConfirmFragment) {
            paymentConfirmFragment.setClosing(true);
        }

        // The fragment must be a TTCJPayBaseFragment, or this cast throws.
        if(fragment != null) {
            ((TTCJPayBaseFragment) fragment).playAnimation(true, false);
            updateBackgroundColor("#4D000000", -1);
        }

        // A new handler is used here rather than resultHandler, so onDestroy does not cancel it.
        // After 300 ms the activity finishes, and the result is then reported with the result flag
        // set to false.
        Handler closeHandler = new Handler(Looper.getMainLooper());
        closeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                if(TTCJPayApiManager.getInstance() != null) {
                    TTCJPayApiManager.getInstance().setResultFlag(false).notifyPayResult();
                }
            }
        }, 300);
    }

    /**
     * 判断当前fragment是否拦截后退键
     */
    private boolean handlesBackPress(Fragment fragment) {
        // Returns true only for the password, completion, confirm or verification code screens
        // while their isProcessing() is true. The payment method and discount screens, and null,
        // never block back.
        if(null != fragment
                && ((fragment instanceof TTCJPayPasswordFragment
                && ((TTCJPayPasswordFragment) fragment).isProcessing())
                || (fragment instanceof TTCJPayPaymentCompleteFragment
                && ((TTCJPayPaymentCompleteFragment) fragment).isProcessing())
                || (fragment instanceof TTCJPayPaymentConfirmFragment
                && ((TTCJPayPaymentConfirmFragment) fragment).isProcessing())
                || (fragment instanceof TTCJPayVerificationCodeFragment
                && ((TTCJPayVerificationCodeFragment) fragment).isProcessing()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置paymentMethodInfo
     */
    public void setPaymentMethodInfo(TTCJPayPaymentMethodInfo paymentMethodInfo) {
        // A null info stores null but leaves the previous paymentType unchanged.
        this.paymentMethodInfo = paymentMethodInfo;
        if(this.paymentMethodInfo != null) {
            setPaymentType(this.paymentMethodInfo.paymentType);
        }
    }

    /**
     * 设置paymentType
     */
    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * 获取paymentType
     */
    public String getPaymentType() {
        return paymentType;
    }

    public TTCJPayPaymentMethodInfo getPaymentMethodInfo() {
        return paymentMethodInfo;
    }

    /**
     * 根据fragmentShowType，创建不同的fragment
     */
    private TTCJPayBaseFragment createFragmentForShowType() {
        // Builds a fresh screen for the current fragmentShowType and stores it in the matching
        // field, replacing any earlier reference. An unknown type returns null. Type 0 passes -1
        // as the second colour argument, while switchFragment passes 0.
        switch (fragmentShowType) {
            case 0:
                updateBackgroundColor("#4D000000", -1);
                paymentConfirmFragment = new TTCJPayPaymentConfirmFragment();
                return paymentConfirmFragment;
            case 1:
                updateBackgroundColor("#4D000000", 1);
                paymentMethodFragment = new TTCJPayPaymentMethodFragment();
                // The filter is applied at creation. switchFragment reapplies it whenever an
                // existing method screen is reshown.
                paymentMethodFragment.setPaymentTypeFilter(paymentTypeFilter);
                return paymentMethodFragment;
            case 2:
                updateBackgroundColor("#4D000000", 2);
                passwordFragment = new TTCJPayPasswordFragment();
                return passwordFragment;
            case 3:
                updateBackgroundColor("#4D000000", 3);
                paymentCompleteFragment = new TTCJPayPaymentCompleteFragment();
                return paymentCompleteFragment;
            case 4:
                updateBackgroundColor("#4D000000", 4);
                verificationCodeFragment = new TTCJPayVerificationCodeFragment();
                return verificationCodeFragment;
            case 5:
                updateBackgroundColor("#4D000000", 5);
                discountFragment = new TTCJPayDiscountFragment();
                return discountFragment;
            default:
                break;
        }
        return null;
    }

    /**
     * 用这个函数切换不同的fragment
     *
     * @param previousShowType 将被删除的fragment类型
     * @param showType         将要显示的fragment类型
     * @param enableAnim       是否启用动画
     */
    public void switchFragment(int previousShowType, int showType, boolean enableAnim) {
        // The check runs before any removal. A call whose target is already shown therefore leaves
        // the previous screen in place as well.
        if (fragmentShowType == showType) {
            return; //已经在当前界面了，直接返回
        }

        //先删除要删除的fragment
        switch (previousShowType) {
            // Each removal also nulls its field. getFragmentCount then drops that screen, and the
            // show step below creates a new instance the next time it is needed. A
            // previousShowType of -1 skips removal.
            case 0: {
                removeFragment(paymentConfirmFragment, enableAnim);
                paymentConfirmFragment = null;
                break;
            }
            case 1: {
                removeFragment(paymentMethodFragment, enableAnim);
                paymentMethodFragment = null;
                break;
            }
            case 2: {
                removeFragment(passwordFragment, enableAnim);
                passwordFragment = null;
                break;
            }
            case 3: {
                removeFragment(paymentCompleteFragment, enableAnim);
                paymentCompleteFragment = null;
                break;
            }
            case 4: {
                removeFragment(verificationCodeFragment, enableAnim);
                verificationCodeFragment = null;
                break;
            }
            case 5: {
                removeFragment(discountFragment, enableAnim);
                discountFragment = null;
                break;
            }
            default:
                break;
        }

        //更新fragmentShowType
        setFragmentShowType(showType);
        //先把所有界面hide
        hideAllFragments(enableAnim);
        //然后显示要显示的界面，如果没有则创建
        switch (fragmentShowType) {
            // fragmentShowType is updated before this switch because createFragmentForShowType
            // reads it. If the update came later, the wrong screen type would be built.
            case 0:
                updateBackgroundColor("#4D000000", 0);
                if (paymentConfirmFragment == null) {
                    addFragment(createFragmentForShowType(), enableAnim);
                } else {
                    showFragment(paymentConfirmFragment, enableAnim);
                }
                break;
            case 1:
                updateBackgroundColor("#4D000000", 1);
                if (paymentMethodFragment == null) {
                    addFragment(createFragmentForShowType(), enableAnim);
                } else {
                    // Pushes the current filter again so a change made since creation reaches the
                    // reused screen.
                    paymentMethodFragment.setPaymentTypeFilter(paymentTypeFilter);
                    showFragment(paymentMethodFragment, enableAnim);
                }
                break;
            case 2:
                updateBackgroundColor("#4D000000", 2);
                if (passwordFragment == null) {
                    addFragment(createFragmentForShowType(), enableAnim);
                } else {
                    showFragment(passwordFragment, enableAnim);
                }
                break;
            case 3:
                updateBackgroundColor("#4D000000", 3);
                if (paymentCompleteFragment == null) {
                    addFragment(createFragmentForShowType(), enableAnim);
                } else {
                    showFragment(paymentCompleteFragment, enableAnim);
                }
                break;
            case 4:
                updateBackgroundColor("#4D000000", 4);
                if (verificationCodeFragment == null) {
                    addFragment(createFragmentForShowType(), enableAnim);
                } else {
                    showFragment(verificationCodeFragment, enableAnim);
                }
                break;
            case 5:
                updateBackgroundColor("#4D000000", 5);
                if (discountFragment == null) {
                    addFragment(createFragmentForShowType(), enableAnim);
                } else {
                    showFragment(discountFragment, enableAnim);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 先把所有界面隐藏
     */
    private void hideAllFragments(boolean enableAnim) {
        // Hides every live screen, including the target if it already exists. The show step that
        // follows in switchFragment reveals it again.
        if (paymentConfirmFragment != null) {
            hideFragment(paymentConfirmFragment, enableAnim);
        }

        if (paymentMethodFragment != null) {
            hideFragment(paymentMethodFragment, enableAnim);
        }

        if (passwordFragment != null) {
            hideFragment(passwordFragment, enableAnim);
        }

        if (paymentCompleteFragment != null) {
            hideFragment(paymentCompleteFragment, enableAnim);
        }

        if (verificationCodeFragment != null) {
            hideFragment(verificationCodeFragment, enableAnim);
        }

        if (discountFragment != null) {
            hideFragment(discountFragment, enableAnim);
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * 获取当前收银台Fragment的数量
     */
    public int getFragmentCount() {
        // Counts screens that were created and not yet removed or cleared, hidden ones included.
        // For example, live confirm and password screens give 2, so back takes the multi-screen
        // path.
        int count = 0;
        if (null != paymentConfirmFragment) {
            count++;
        }

        if (null != paymentMethodFragment) {
            count++;
        }

        if (null != passwordFragment) {
            count++;
        }

        if (null != paymentCompleteFragment) {
            count++;
        }

        if (null != verificationCodeFragment) {
            count++;
        }

        if (null != discountFragment) {
            count++;
        }
        return count;
    }

    /**
     * 设置sessionToken
     */
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * 获取sessionToken
     */
    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * 设置secondaryToken
     */
    public void setSecondaryToken(String secondaryToken) {
        this.secondaryToken = secondaryToken;
    }

    /**
     * 获取活体识别返回的token
     */
    public String getLiveDetectionToken() {
        return liveDetectionToken;
    }

    /**
     * 设置活体识别返回的token
     */
    public void setLiveDetectionToken(String liveDetectionToken) {
        this.liveDetectionToken = liveDetectionToken;
    }

    /**
     * 获取secondaryToken
     */
    public String getSecondaryToken() {
        return secondaryToken;
    }

    /**
     * 回到收银台首页并提示信息
     */
    public void finishWithMessage(String msg, boolean isBackXVisible) {
        // Removes the completion screen and shows confirm. The animation follows isBackXVisible,
        // and paying is enabled only when it is false. If confirm is already showing, the switch
        // does nothing.
        switchFragment(3, 0, isBackXVisible);
        if (currentFragment != null && currentFragment instanceof TTCJPayBaseFragment) {
            ((TTCJPayBaseFragment) currentFragment).setPayEnabled(!isBackXVisible);
        }

        // Only these references are cleared, and removeFragment is not called on them.
        // getFragmentCount stops counting them, and the next switch to these types creates new
        // instances.
        passwordFragment = null;
        verificationCodeFragment = null;

        if (!TextUtils.isEmpty(msg)) {
            // Falls back to toast style -1 when no checkout response is stored.
            TTCJPayUtils.showToast(this, msg, null == TTCJPayApiManager.checkoutResponse ?
                    -1 : TTCJPayApiManager.checkoutResponse.config.toastStyle);
        }
    }

    /**
     * 设置fragmentShowType
     */
    public void setFragmentShowType(int showType) {
        this.fragmentShowType = showType;
    }

    /**
     * 获取fragmentShowType
     */
    public int getFragmentShowType() {
        return this.fragmentShowType;
    }

    /**
     * 设置收银台支付方式的过滤条件
     */
    public void setPaymentTypeFilter(String paymentTypeFilter) {
        this.paymentTypeFilter = paymentTypeFilter;
    }

    /**
     * 获取收银台支付方式的过滤条件
     */
    public String getPaymentTypeFilter() {
        return this.paymentTypeFilter;
    }

    /**
     * 返回确认弹窗
     */
    private TTCJPayCommonDialog returnDialog;
    /**
     * Builds the dialog once and reuses it on later calls, which only re-show it. Its view is
     * sized to 270 by 107 dp.
     */
    private void createReturnDialog() {
        if (returnDialog == null) {
            View rl = this.getLayoutInflater().inflate(R.layout.tt_cj_pay_view_common_dialog_layout, null);
            // Marked cancelable, but the key listener set below consumes the back press, and the
            // cancel listener does nothing.
            returnDialog = new TTCJPayCommonDialog.TTCJPayCommonDialogBuilder(this)
                    .setView(rl)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).build();
            ViewGroup.LayoutParams lp = rl.getLayoutParams();
            lp.width = TTCJPayUtils.dipToPx(this, 270f);
            lp.height = TTCJPayUtils.dipToPx(this, 107f);
            rl.setLayoutParams(lp);

            TextView titleTv = (TextView) rl.findViewById(R.id.tt_cj_pay_common_dialog_title_view);
            TextView contentTv = (TextView) rl.findViewById(R.id.tt_cj_pay_common_dialog_sub_title_view);
            TextView confirmBtn = (TextView) rl.findViewById(R.id.tt_cj_pay_common_dialog_confirm_btn_view);
            TextView cancelBtn = (TextView) rl.findViewById(R.id.tt_cj_pay_common_dialog_cancel_btn_view);

            titleTv.setText(getResources().getString(R.string.tt_cj_pay_is_return));
            titleTv.setVisibility(View.VISIBLE);
            contentTv.setVisibility(View.GONE);
            confirmBtn.setText(getResources().getString(R.string.tt_cj_pay_return));
            confirmBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(getResources().getString(R.string.tt_cj_pay_retry));
            cancelBtn.setVisibility(View.VISIBLE);

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm means leave: it releases the current third-party task, reports
                    // result code 101 and finishes the activity.
                    TTCJPayThirdPartyPayment.getInstance().releaseTask(TTCJPayThirdPartyPayment.getInstance().getCurrentTask());
                    if(null != returnDialog) {
                        returnDialog.dismiss();
                    }

                    if(TTCJPayApiManager.getInstance() != null) {
                        TTCJPayApiManager.getInstance().setResultCode(101).notifyPayResult();
                    }
                    finish();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry releases the task and re-enables paying on the current screen. That
                    // screen must be a TTCJPayBaseFragment, or the cast throws.
                    TTCJPayThirdPartyPayment.getInstance().releaseTask(TTCJPayThirdPartyPayment.getInstance().getCurrentTask());
                    if(null != returnDialog) {
                        returnDialog.dismiss();
                    }
                    ((TTCJPayBaseFragment)currentFragment).setPayEnabled(true);
                }
            });

            returnDialog.setCanceledOnTouchOutside(false);
            returnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes back key events whose repeat count is 0, so the press cannot close
                    // the dialog. All other keys fall through.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // Re-showing is skipped while the dialog is already visible, so repeated calls never stack
        // dialogs.
        updateBackgroundColor("#4D000000", -1);
        if (!returnDialog.isShowing()) {
            returnDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only applies to "wx": the dialog is dismissed when the result code is 0 or 104, before
        // the delayed resume task decides what to show.
        if(TTCJPayApiManager.getInstance() != null && TTCJPayApiManager.getInstance().getPayResult() != null &&
                ((TTCJPayApiManager.getInstance().getPayResult().getCode() == 0 && "wx".equals(paymentType)) ||
                        TTCJPayApiManager.getInstance().getPayResult().getCode() == 104 && "wx".equals(paymentType)) &&
                returnDialog != null) {
            returnDialog.dismiss();
        }
    }


    /**
     * Clears all flags and dismisses the dialog, then switches to the completion screen (type 3)
     * without animation. mwebPaySuccess is cleared only after the switch, so back stays ignored
     * until then.
     */
    private void resetToConfirm() {
        if(null != returnDialog) {
            returnDialog.dismiss();
        }

        processing = false;
        setLoadingFlag(false);
        setResultPending(false);
        switchFragment(-1, 3, false);
        mwebPaySuccess = false;
    }

    /**
     * Clears the flags whatever screen is showing. The refresh only happens when confirm is
     * current.
     */
    private void refreshConfirmFragment() {
        if(null != returnDialog) {
            returnDialog.dismiss();
        }

        processing = false;
        setLoadingFlag(false);
        setResultPending(false);
        if(currentFragment != null && currentFragment instanceof TTCJPayPaymentConfirmFragment) {
            ((TTCJPayPaymentConfirmFragment) currentFragment).refresh();
        }
    }

    /**
     * Flags are cleared before the dialog is shown, so a later resume shows it again only if a
     * screen sets loadingFlag once more.
     */
    private void showReturnDialog() {
        processing = false;
        setLoadingFlag(false);
        setResultPending(false);
        createReturnDialog();
    }

    /**
     * Reads "service" and "code" from the callback map as strings. "12" with "0" sets paymentType
     * to "quickpay" and result code 0, then shows completion. "12" with "1" sets result code 104
     * and returns to confirm. Any "17" also resets paymentType to the default. Other values only
     * clear the flags.
     */
    private void handleCallbackResult() {
        processing = false;
        setLoadingFlag(false);
        setResultPending(false);
        String service = (String) TTCJPayApiManager.getInstance().getPayResult().getCallBackInfo().get("service");
        String code = (String) TTCJPayApiManager.getInstance().getPayResult().getCallBackInfo().get("code");
        if ("12".equals(service) && "0".equals(code)) {
            setPaymentType("quickpay");
            if (TTCJPayApiManager.getInstance() != null) {
                TTCJPayApiManager.getInstance().setResultCode(0);
            }
            switchFragment(-1, 3, true);
        } else if ("12".equals(service) && "1".equals(code)) {
            if(TTCJPayApiManager.getInstance() != null) {
                TTCJPayApiManager.getInstance().setResultCode(104);
            }
            // Removes the payment method screen if it exists and shows confirm. If confirm is
            // already current, nothing is switched.
            switchFragment(1, 0, true);
        } else if("17".equals(service)) {
            if(TTCJPayApiManager.getInstance() != null) {
                TTCJPayApiManager.getInstance().setResultCode(104);
            }
            if(TTCJPayApiManager.checkoutResponse != null && TTCJPayApiManager.checkoutResponse.payInfo != null
                    && !TextUtils.isEmpty(TTCJPayApiManager.checkoutResponse.payInfo.defaultPaymentType)) {
                setPaymentType(TTCJPayApiManager.checkoutResponse.payInfo.defaultPaymentType);
            } else {
                setPaymentType("quickpay");
            }
            switchFragment(1, 0, true);
        }
    }

    /**
     * Clears the pending flag and sets result code 104 without changing the screen or paymentType.
     */
    private void handleAlipayRetry() {
        setResultPending(false);
        if(TTCJPayApiManager.getInstance() != null) {
            TTCJPayApiManager.getInstance().setResultCode(104);
        }
    }

}
