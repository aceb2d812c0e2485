/*
 * Runs an SMS login screen in two modes that share one EditText. In phone mode the field holds a
 * space-formatted phone number and the button asks for a code; in code mode it holds up to six
 * characters and the button submits them. Clicks go to LoginHelper, which answers through
 * onLoginCallback with a result code that switches modes, starts the 60-second resend countdown,
 * shows an image captcha or starts data sync; onSyncResult then closes the activity. The
 * isPhoneMode flag and the two captcha flags are shared by the listeners and decide what is sent
 * and how the shared views are laid out.
 */
package com.bytedance.read.pages.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsFragment;
import com.bytedance.read.base.util.DimenUtils;
import com.bytedance.read.base.util.Logger;
import com.bytedance.read.base.transition.ActivityAnimType;
import com.bytedance.read.pages.mine.helper.DataSyncManager;
import com.bytedance.read.pages.mine.helper.LoginHelper;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportUtils;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.KeyboardUtils;
import com.bytedance.read.util.PrivacyTextUtils;
import com.bytedance.read.util.StatusBarUtils;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.LoadingDialog;

import org.json.JSONObject;

public class LoginFragment extends AbsFragment {
    private ImageView clearInputButton;
    private EditText phoneInput;
    private TextView loginHint;
    private TextView loginButton;
    private TextView verificationCodeHint;
    private TextView tvPrivacyHint;
    private TextView countingText;
    private TextView resendButton;
    private ViewStub captchaStub;
    private View captchaLayout;
    private ImageView captchaImage;
    private EditText captchaInput;
    private CountDownTimer countDownTimer;
    private boolean phoneEnabled = true;
    private boolean countingDown = false;
    private LoadingDialog loadingDialog;
    /**
     * True while the shared field holds the phone number and false while it holds the code; only
     * switchToCodeMode and switchToPhoneMode change it.
     */
    private boolean isPhoneMode = true;
    /**
     * Tracks whether the captcha box was shown during the phone step or the code step, so the
     * button sends captcha text only for the step that showed it and sends null otherwise.
     */
    private boolean phoneCaptchaShown = false;
    private boolean codeCaptchaShown = false;

    private FragmentManager fragmentManager;
    private LoginHelper loginHelper;
    private String fromPage;
    /**
     * The number with its spaces removed, captured in switchToCodeMode. It is used for login and
     * resend and to refill the field when going back to phone mode, and stays empty until the
     * first successful code request.
     */
    private String phoneNumber = "";

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater viewInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View contentView = viewInflater.inflate(R.layout.fragment_login, viewGroup, false);
        // Top padding equal to the status bar height keeps the content below the status bar.
        contentView.setPadding(0, StatusBarUtils.getStatusBarHeight(AppUtils.getContext()), 0, 0);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        logEvent("login_show", "normal", null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHelper = new LoginHelper(this);
        // With no arguments this falls back to an empty string, which is reported as login_from in
        // every logEvent call.
        fromPage = getArguments() != null ? getArguments().getString("from", "") : "";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View contentView) {
        clearInputButton = contentView.findViewById(R.id.iv_login_input_clear);
        phoneInput = contentView.findViewById(R.id.et_login_input);
        loginButton = contentView.findViewById(R.id.bt_login_button);
        verificationCodeHint = contentView.findViewById(R.id.tv_verification_code_hint);
        loginHint = contentView.findViewById(R.id.tv_login_hint);
        countingText = contentView.findViewById(R.id.tv_login_input_counting);
        resendButton = contentView.findViewById(R.id.tv_login_resend);
        tvPrivacyHint = contentView.findViewById(R.id.tv_login_some_hint);
        tvPrivacyHint.setText(PrivacyTextUtils.buildPrivacyText(this, null));
        tvPrivacyHint.setHighlightColor(Color.TRANSPARENT);
        tvPrivacyHint.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.findViewById(R.id.iv_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                EventReporter.reportPageEvent("click", new PageRecorder("mine", "login", "back", ReportUtils.buildExtra((Object) "mine")));
                // Back closes the activity only when arguments exist without fragment_from. When
                // OneKeyLoginFragment opened this screen (it sets fragment_from), or when there
                // are no arguments at all, back puts OneKeyLoginFragment in the same container
                // instead.
                if (getArguments() != null && TextUtils.isEmpty(getArguments().getString("fragment_from"))) {
                    finishPage();
                } else {
                    fragmentManager = getFragmentManager();
                    Fragment fragment = new OneKeyLoginFragment();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    fragment.setArguments(new Bundle());
                    transaction.replace(R.id.fragment_container, fragment, ((OneKeyLoginFragment) fragment).getPageName());
                    transaction.commit();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                DataSyncManager.getInstance().reset();
                // In code mode the stored phoneNumber is sent with the field contents as the code,
                // plus captcha text only when a captcha was shown for this step.
                if (!isPhoneMode) {
                    String captcha = codeCaptchaShown ? captchaInput.getText().toString() : null;
                    logEvent("login_click", "normal", null);
                    loginHelper.login(phoneNumber, captcha, phoneInput.getText().toString());
                } else {
                    String captcha = phoneCaptchaShown ? captchaInput.getText().toString() : null;
                    logEvent("login_verify_code_send_click", null,  null);
                    // Spaces from the formatting are stripped before sending, so "138 0013 8000"
                    // goes out as "13800138000".
                    loginHelper.requestVerificationCode(phoneInput.getText().toString().replaceAll(" ", ""), captcha);
                }
                // The button stays disabled until onLoginCallback enables it again, which it does
                // for every code except the success code 3.
                setSubmitEnabled(false);
            }
        });

        View wechatLoginButton = contentView.findViewById(R.id.iv_wechat_login);
        // The WeChat entry is hidden from the start, but its listener is still attached.
        wechatLoginButton.setVisibility(View.GONE);
        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                DataSyncManager.getInstance().reset();
                EventReporter.reportPageEvent("click", new PageRecorder(
                        "mine", "login", "third", ReportUtils.buildExtra((Object) "mine")));
                if (loginHelper.isWechatInstalled()) {
                    loginHelper.wechatLogin();
                } else {
                    ToastUtils.showToast(String.format(getResources().getString(R.string.uninstall_hint),
                            getResources().getString(R.string.platform_wx)));
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            // Holds the last formatted text this watcher wrote back, which lets onTextChanged tell
            // its own setText apart from user edits.
            String lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In code mode the field holds a verification code, so no formatting or button
                // gating is done.
                if (!isPhoneMode) {
                    return;
                }
                if (s.equals(lastText)) {
                    return;
                }
                // The button is enabled only at 13 characters, which is the length limit the
                // phone-mode filter allows.
                setSubmitEnabled(s.length() == 13 && phoneEnabled);
                // The setText below, whose text matches lastText, returns here. It ends the
                // re-entry caused by setText, and the submit state above is still updated first.
                if (s.toString().equals(lastText)) {
                    return;
                }
                // Reformat the number with spaces and keep the cursor where the user edited.
                int prevIndex = start - 1;
                int selectionStart = start;
                String phoneNum = loginHelper.formatPhoneNumber(s.toString());
                // For an insertion, the cursor goes past the inserted text plus however many
                // characters formatting added. For example, typing one character at start 3 into a
                // 4-character text that formats to 5 characters puts the cursor at 3 + 1 + 1 = 5.
                if (count > 0 && before == 0) {
                    int lengthOrg = s.length();
                    int lengthTar = phoneNum.length();
                    selectionStart = start + count + (lengthTar - lengthOrg);
                } else if (before > 0 && count == 0) {
                    if (phoneInput.getSelectionEnd() == s.length()) {
                        selectionStart = phoneNum.length();
                    } else if (prevIndex >= 0 && prevIndex < s.length() && s.charAt(prevIndex) == ' ') {
                        selectionStart = prevIndex;
                    }
                }
                // lastText must be set before setText, so the nested onTextChanged that setText
                // triggers matches it and returns early.
                lastText = phoneNum;
                phoneInput.setText(phoneNum);
                phoneInput.setSelection(selectionStart);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isPhoneMode) {
                    return;
                }
                // The clear button shows only while the field has text. In code mode this is
                // skipped and switchToCodeMode hides the button.
                if (s.toString().isEmpty()) {
                    clearInputButton.setVisibility(View.GONE);
                } else {
                    clearInputButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                phoneInput.setText("");
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Resend reuses the stored number and always sends no captcha.
                loginHelper.requestVerificationCode(phoneNumber, null);
            }
        });

        contentView.findViewById(R.id.cl_login_content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // A tap on the background hides the soft keyboard.
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
    }

    /**
     * Does nothing unless the fragment is visible. Code 0 enters code mode on first use and
     * restarts the countdown. Code 1 toasts the message, or a default error when it is empty. Code
     * 2 returns to phone mode and shows the captcha image. Code 3 logs success and starts sync.
     * Code 4 toasts a verification failure. Code 5 shows the captcha in the current mode. Any
     * other code is ignored.
     */
    public void onLoginCallback(int errorCode, String msg, byte[] image) {
        if (!isVisible()) {
            return;
        }
        switch (errorCode) {
            case 0:
                if (isPhoneMode) {
                    switchToCodeMode();
                }
                // A new countdown is starting, so the resend link that the previous countdown
                // showed is hidden again.
                if (resendButton.getVisibility() == View.VISIBLE) {
                    resendButton.setVisibility(View.GONE);
                }
                startCountDown();
                setSubmitEnabled(true);
                break;
            case 1:
                if (StringUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.toast_request_code_error);
                }
                logEvent("login_result", "normal", "fail");
                ToastUtils.showToast(msg);
                setSubmitEnabled(true);
                break;
            case 2:
                setSubmitEnabled(true);
                if (!isPhoneMode) {
                    switchToPhoneMode();
                }
                showCaptcha(image);
                break;
            case 3:
                logEvent("login_result", "normal", "success");
                // The button stays disabled here; startSync shows the loading dialog, and
                // onSyncResult closes the page.
                startSync();
                UserManager.getInstance().onLoginSuccess();
                break;
            case 4:
                logEvent("login_result", "normal", "fail");
                setSubmitEnabled(true);
                ToastUtils.showToast("验证码校验失败");
                break;
            case 5:
                // This flag is set before showCaptcha regardless of mode, so the next code-mode
                // submit includes captcha text.
                codeCaptchaShown = true;
                setSubmitEnabled(true);
                showCaptcha(image);
                break;
        }
    }

    /**
     * SYNC_SUCCESS and SYNC_FAILED both close the page; SYNC_FAILED shows a toast first. Any other
     * code leaves the loading dialog up.
     */
    public void onSyncResult(int result) {
        switch (result) {
            case DataSyncManager.SYNC_SUCCESS:
                dismissLoading();
                finishPage();
                break;
            case DataSyncManager.SYNC_FAILED:
                ToastUtils.showToast("数据同步失败");
                dismissLoading();
                finishPage();
                break;
        }
    }

    private void setSubmitEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
        // A disabled button is drawn at half opacity.
        float alpha = enabled ? 1f : 0.5f;
        loginButton.setAlpha(alpha);
    }

    private void switchToCodeMode() {
        tvPrivacyHint.setVisibility(View.GONE);
        verificationCodeHint.setVisibility(View.VISIBLE);
        // The number must be read before the field is cleared below. The last four characters of
        // the formatted text, such as "8000" from "138 0013 8000", feed the hint, and the text
        // must hold at least four characters or substring throws.
        String phone = phoneInput.getText().toString();
        phoneNumber = phone.replaceAll(" ", "");
        verificationCodeHint.setText(buildCodeHint(phone.substring(phone.length() - 4, phone.length())));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) loginButton.getLayoutParams();
        // Margins of 20, 61 and 20 dp on the left, top and right; switchToPhoneMode and
        // showCaptcha later reset them to different values.
        params.setMargins(DimenUtils.dpToPx(AppUtils.getContext(), 20), DimenUtils.dpToPx(AppUtils.getContext(), 61), DimenUtils.dpToPx(AppUtils.getContext(), 20), 0);
        loginButton.setText(getResources().getString(R.string.submit));
        phoneInput.setHint(getResources().getString(R.string.input_verification_code_hint));
        phoneInput.setText("");
        // Code mode limits the field to six characters; the field was already cleared above.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        clearInputButton.setVisibility(View.GONE);
        loginHint.setText(getResources().getString(R.string.login_hint0));
        isPhoneMode = false;
        // Because isPhoneMode is already false here, hideCaptcha clears codeCaptchaShown and
        // leaves phoneCaptchaShown as it was.
        hideCaptcha();
    }

    private void switchToPhoneMode() {
        tvPrivacyHint.setVisibility(View.VISIBLE);
        verificationCodeHint.setVisibility(View.GONE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) loginButton.getLayoutParams();
        params.setMargins(0, DimenUtils.dpToPx(AppUtils.getContext(), 81), 0, 0);
        loginButton.setText(getResources().getString(R.string.get_verification_code));
        phoneInput.setHint(getResources().getString(R.string.input_phone_number_hint));
        // The 13-character filter is restored before the refill so the stored number is not cut to
        // the six characters of code mode. Because isPhoneMode is still false during setText, the
        // watcher neither reformats the number nor gates the button.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        phoneInput.setText(phoneNumber);
        loginHint.setText(getResources().getString(R.string.login));
        isPhoneMode = true;
    }

    private void startCountDown() {
        countingText.setVisibility(View.VISIBLE);
        // Any running timer is cancelled so that only one countdown updates the label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60 seconds with 1-second ticks; the label shows whole seconds left, so 59500 ms displays
        // as "59".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countingText.setText(
                        String.format(AppUtils.getContext().getResources().getString(R.string.login_counting),
                        String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the counting label is replaced by the resend link.
                countingDown = false;
                countingText.setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
        // countingDown is checked in onDestroy to decide whether the timer needs cancelling.
        countingDown = true;
    }

    /**
     * Builds prefix + " " + digits + " " + suffix and colors the range from prefix.length() to
     * prefix.length() + 1 + digits length. With a 5-character prefix, the range is 5 to 10, which
     * covers the space before the digits and the four digits.
     */
    private SpannableString buildCodeHint(String lastFourDigits) {
        String hintPrefix = getResources().getString(R.string.login_hint3);
        String hintSuffix = getResources().getString(R.string.login_hint4);
        StringBuilder hint = new StringBuilder()
                .append(hintPrefix)
                .append(" ")
                .append(lastFourDigits)
                .append(" ")
                .append(hintSuffix);
        int needSetValueStart = hintPrefix.length();
        int needSetValueEnd = hintPrefix.length() + 1 + lastFourDigits.length();
        SpannableString spannableString = new SpannableString(hint);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)),
                needSetValueStart, needSetValueEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The stub is inflated on the first call only; later calls just make the inflated layout
     * visible again. The image must be non-null because its length is read, and the captcha field
     * is cleared each time.
     */
    private void showCaptcha(byte[] image) {
        if (captchaStub == null) {
            captchaStub = (ViewStub) findView(R.id.vs_captcha_layout);
            captchaLayout = captchaStub.inflate();
            captchaImage = captchaLayout.findViewById(R.id.iv_captcha);
            captchaInput = captchaLayout.findViewById(R.id.et_captcha_input);
        } else {
            captchaLayout.setVisibility(View.VISIBLE);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        captchaImage.setImageBitmap(bitmap);
        captchaInput.setText("");
        // The button sits lower under the captcha in phone mode (151 dp) than in code mode (121
        // dp).
        float margins = isPhoneMode ? 151 : 121;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) loginButton.getLayoutParams();
        params.setMargins(0, DimenUtils.dpToPx(AppUtils.getContext(), margins), 0, 0);
        if (isPhoneMode) {
            phoneCaptchaShown = true;
        } else {
            codeCaptchaShown = true;
        }
    }

    /**
     * Does nothing before the first captcha has been inflated, and otherwise clears only the flag
     * of the current mode.
     */
    private void hideCaptcha() {
        if (captchaLayout != null) {
            captchaLayout.setVisibility(View.GONE);
            if (isPhoneMode) {
                phoneCaptchaShown = false;
            } else {
                codeCaptchaShown = false;
            }
        }
    }

    private void showLoading(String hint) {
        // Each call creates a new dialog, and dismissLoading only reaches the most recent one.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage(hint);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A local broadcast announces the sync first. The callback is registered before startSync and
     * startUpload so that their results reach onSyncResult.
     */
    public void startSync() {
        showLoading("同步中...");
        AppUtils.sendLocalBroadcast(new Intent("action_reading_data_sync_option")
                .putExtra("key_is_sync", true));
        DataSyncManager.getInstance().setSyncCallback(new DataSyncManager.SyncCallback() {
            @Override
            public void onResult(int result) {
                onSyncResult(result);
            }
        });
        DataSyncManager.getInstance().startSync();
        DataSyncManager.getInstance().startUpload();
    }

    public void finishPage() {
        ActivityAnimType.RIGHT_OUT_LEFT_IN.finish(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Adds login_from always, login_type only when loginType is non-null (so
     * login_verify_code_send_click carries none), and result only when given. Any exception while
     * building or reporting is logged, not thrown.
     */
    private void logEvent(String event, String loginType, String result) {
        JSONObject extraObject = new JSONObject();
        try {
            extraObject.putOpt("login_from", fromPage);
            if (loginType != null) {
                extraObject.putOpt("login_type", "normal");
            }
            if (result != null) {
                extraObject.putOpt("result", result);
            }
            EventReporter.reportEvent(event, extraObject);
        } catch (Exception e) {
            Logger.error("无法保存Page信息，error = %s", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // The timer is cancelled only while a countdown is running; once it has finished,
            // nothing is left to cancel.
            if (countingDown) {
                countDownTimer.cancel();
            }
        }
    }
}
