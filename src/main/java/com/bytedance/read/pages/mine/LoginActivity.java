/*
 * Runs a two-step phone login screen. The user types a phone number and requests a verification
 * code, then enters that code in the same input field; an agreement checkbox gates the submit
 * button. Clicks go to a LoginPresenter, which answers through onLoginResult and onSyncResult. The
 * result code decides whether the screen switches to the code step, shows an image captcha, shows
 * a toast or opens a data-sync confirmation. The flags phoneMode, agreed, counting and the two
 * captcha flags are shared state: the text watcher, click listeners and result handlers read them
 * to decide what the single input and button mean at each moment.
 */
package com.bytedance.read.pages.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.AbsActivity;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.pages.mine.helper.DataSyncManager;
import com.bytedance.read.pages.mine.presenter.LoginPresenter;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.StayPageRecorder;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.KeyboardUtil;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.ConfirmDialogBuilder;
import com.bytedance.read.widget.LoadingDialog;
import com.bytedance.router.Router;

import java.util.Random;

/**
 * Acts as the sync dialog's listener, so onConfirm and onCancel below are called by the dialog
 * built in buildSyncDialog.
 */
public class LoginActivity extends AbsActivity implements ConfirmDialogBuilder.ConfirmDialogListener {

    private ImageView clearButton;
    private EditText phoneInput;
    private TextView submitButton;
    private TextView codeHint;
    private TextView hintText;
    private TextView countingText;
    private TextView resendText;
    private ConstraintLayout agreeLayout;
    private CheckBox agreeCheckBox;
    private TextView agreementHint;
    private ViewStub captchaStub;
    private View captchaLayout;
    private ImageView captchaImage;
    private EditText captchaInput;
    private LoginPresenter presenter;
    private CountDownTimer countDownTimer;
    private LoadingDialog loadingDialog;
    private Dialog syncDialog;

    /**
     * Mirrors the agreement checkbox and starts true; the text watcher ANDs it into the button
     * state, so unchecking keeps the button disabled while typing.
     */
    private boolean agreed = true;
    /**
     * True between startCountdown and the timer's onFinish; onDestroy reads it to decide whether
     * to cancel the timer.
     */
    private boolean counting = false;
    /**
     * True while the input holds a phone number and false while it holds the verification code;
     * the text watcher, the submit click and the captcha helpers all branch on it.
     */
    private boolean phoneMode = true;
    /**
     * Set when a captcha is shown in a given step; the submit click then sends the captcha text
     * along, otherwise it passes null.
     */
    private boolean captchaForPhone = false;
    private boolean captchaForCode = false;

    /**
     * Space-free phone number captured when switching to the code step. Login and resend use it
     * because the input then holds the code, not the number; it stays empty until the first code
     * is sent.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The paired onTrace calls with true and false bracket the creation work for the tracing
        // agent.
        PageInstrumentation.onAction("com.bytedance.read.pages.mine.LoginActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.mine.LoginActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The presenter must exist before initViews, since the listeners registered there call it.
        presenter = new LoginPresenter(this);
        initViews();
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.mine.LoginActivity", "onCreate", false);
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.bytedance.read.pages.mine.LoginActivity", "onResume");
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.mine.LoginActivity", "onResume", true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.mine.LoginActivity", "onResume", false);
    }

    private void initViews() {
        clearButton = (ImageView) findViewById(R.id.iv_login_input_clear);
        phoneInput = (EditText) findViewById(R.id.et_login_input);
        submitButton = (TextView) findViewById(R.id.bt_login_button);
        codeHint = (TextView) findViewById(R.id.tv_verification_code_hint);
        hintText = (TextView) findViewById(R.id.tv_login_hint);
        countingText = (TextView) findViewById(R.id.tv_login_input_counting);
        resendText = (TextView) findViewById(R.id.tv_login_resend);
        agreeLayout = (ConstraintLayout) findViewById(R.id.layout_cb_agree_responsive);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree_responsive);
        agreementHint = (TextView) findViewById(R.id.tv_login_some_hint);

        // LinkMovementMethod is required for the ClickableSpans to receive taps. The transparent
        // highlight color keeps a tapped span from being painted with a highlight.
        agreementHint.setText(buildAgreementText());
        agreementHint.setHighlightColor(Color.TRANSPARENT);
        agreementHint.setMovementMethod(LinkMovementMethod.getInstance());

        // Tapping anywhere in the surrounding layout toggles the checkbox, which then runs the
        // checked-change listener below.
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                boolean isCk = agreeCheckBox.isChecked();
                agreeCheckBox.setChecked(!isCk);
            }
        });

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking always disables the button. Rechecking enables it only if the input
                // holds exactly 13 characters, spaces included, which is the same length the text
                // watcher demands.
                if (!isChecked) {
                    agreed = false;
                    setLoginEnabled(false);
                } else {
                    agreed = true;
                    boolean enabled = phoneInput.getText().toString().length() == 13;
                    setLoginEnabled(enabled);
                }
            }
        });

        findViewById(R.id.iv_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                EventReporter.report("click", new PageRecorder("mine",
                        "login", "back", getPageRecorder("mine")));
                finishRightOut();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on phoneMode. In the phone step the space-stripped input is
                // sent to request a code; in the code step the stored phoneNumber and the typed
                // code are sent to log in. Either way the button is disabled afterwards and only
                // onLoginResult enables it again, so a second tap cannot send a second request
                // meanwhile. Result 3 leaves it disabled.
                ClickInstrumentation.onClick(v);
                presenter.onLoginClick();
                if (!phoneMode) {
                    // The captcha flags are set only in onLoginResult right before or inside
                    // showCaptcha, which inflates captchaInput, so the field exists whenever a
                    // flag makes this read it.
                    String captcha = captchaForCode ? captchaInput.getText().toString() : null;
                    EventReporter.report("click", new PageRecorder("mine", "login", "enter",
                            getPageRecorder("mine")));
                    presenter.login(phoneNumber, captcha, phoneInput.getText().toString());
                } else {
                    String captcha = captchaForPhone ? captchaInput.getText().toString() : null;
                    EventReporter.report("click", new PageRecorder("mine", "login", "send",
                            getPageRecorder("mine")));
                    presenter.sendVerificationCode(phoneInput.getText().toString().replaceAll(" ", ""), captcha);
                }
                setLoginEnabled(false);
            }
        });

        // WeChat Login
        findViewById(R.id.iv_wechat_login).setVisibility(View.GONE);
        // The view is hidden on the line above, so this listener only matters if the view is shown
        // again. It logs a third-party click and either starts that login through the presenter or
        // shows a not-installed toast naming the platform.
        findViewById(R.id.iv_wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                presenter.onLoginClick();
                // report login[click:third]
                EventReporter.report("click", new PageRecorder("mine",
                        "login", "third", getPageRecorder("mine")));
                if (presenter.isWechatInstalled()) {
                    presenter.loginByWechat();
                } else {
                    ToastUtils.showToast(String.format(
                            getResources().getString(R.string.uninstall_hint),
                            getResources().getString(R.string.platform_wx)
                    ));
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            // Holds the last text this watcher wrote itself, so its own setText can be recognised
            // when it re-enters onTextChanged.
            String lastText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In the code step the input holds the verification code, so no phone formatting
                // or length check is applied.
                if (!phoneMode) {
                    return;
                }
                if (s.equals(lastText)) {
                    return;
                }
                int oldLength = s.length();
                // Enabling needs 13 characters in the current text, spaces included, plus the
                // agreement.
                boolean enabled = (s.length() == 13) && agreed;
                setLoginEnabled(enabled);
                // The watcher's own setText below, whose text matches lastText, updates the button
                // and then stops. This is what prevents the watcher's own setText from formatting again.
                if (s.toString().equals(lastText)) return;
                // Computes where the cursor lands after the formatted text replaces the typed
                // text. For an insertion the cursor moves past the inserted characters plus
                // however many characters formatting added. Example: typing one digit at start 3
                // gives oldLength 4; if the formatter returns 5 characters, the cursor goes to 3 +
                // 1 + 1 = 5.
                int selection = start;
                // After the decrement, start points at the character just before the deletion
                // point, which the deletion branch checks for a space.
                start--;
                String text = presenter.formatPhoneNumber(s.toString());
                if (count > 0 && before == 0) {
                    selection = selection + count + (text.length() - oldLength);
                } else if (before > 0 && count == 0) {
                    // A deletion at the end of the text puts the cursor at the end of the
                    // formatted text. A deletion in the middle, right after a space, steps back
                    // onto that space's position. Otherwise the cursor stays at the deletion
                    // point.
                    if (phoneInput.getSelectionEnd() == s.length()) {
                        selection = text.length();
                    } else if (start >= 0 && start < s.length() && s.charAt(start) == ' ') {
                        selection = start;
                    }
                }
                // Assigned before setText because setText calls back into this watcher, and the
                // match must already hold at that moment.
                lastText = text;
                phoneInput.setText(text);
                phoneInput.setSelection(selection);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!phoneMode) {
                    return;
                }
                // The clear button only appears while the phone input has text; in the code step
                // it stays as showCodeStep left it.
                if (s.toString().isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Clearing runs the watcher, which disables the submit button and hides this clear
                // button again.
                phoneInput.setText("");
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Resend reuses the stored phoneNumber and never sends a captcha. A result of 0
                // restarts the countdown and hides this link again.
                presenter.sendVerificationCode(phoneNumber, null);
            }
        });

        // Tapping the content background hides the soft keyboard.
        findViewById(R.id.cl_login_content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                KeyboardUtil.hideKeyboard(LoginActivity.this);
            }
        });
    }

    /**
     * Reacts to the presenter's result code. 0 enters the code step and starts the countdown; 1
     * shows hint or a default error toast; 2 and 5 show a captcha image; 3 opens the sync dialog;
     * 4 shows a failure toast. hint is read only for 1 and captcha only for 2 and 5, where it must
     * be non-null because showCaptcha reads its length.
     */
    public void onLoginResult(int result, String hint, byte[] captcha) {
        switch (result) {
            case 0:
                // A 0 arriving while already in the code step, as after resend, leaves the screen
                // as it is and only restarts the countdown.
                if (phoneMode) {
                    showCodeStep();
                }
                if (resendText.getVisibility() == View.VISIBLE) {
                    resendText.setVisibility(View.GONE);
                }
                startCountdown();
                agreeCheckBox.setVisibility(View.GONE);
                setLoginEnabled(true);
                break;
            case 1:
                // A null or empty hint falls back to the default request-error string.
                hint = StringUtils.isEmpty(hint) ? getResources().getString(R.string.toast_request_code_error) : hint;
                ToastUtils.showToast(hint);
                setLoginEnabled(true);
                break;
            case 5:
                // Marks the code-step captcha active even when this result arrives in the phone
                // step; there, showCaptcha additionally marks the phone captcha.
                captchaForCode = true;
                setLoginEnabled(true);
                showCaptcha(captcha);
                break;
            case 2:
                setLoginEnabled(true);
                // A captcha demanded during the code step sends the user back to the phone step
                // first, so the captcha is shown and sent with the next code request.
                if (!phoneMode) {
                    showPhoneStep();
                }
                showCaptcha(captcha);
                break;
            case 3:
                // Logs the status, asks about syncing through a dialog that cannot be dismissed
                // without a choice, and marks the user active. The submit button stays disabled
                // from the click.
                EventReporter.report("show", new PageRecorder("mine",
                        "login", "status", getPageRecorder("mine")).addParam("type", "mobile"));
                syncDialog = buildSyncDialog();
                syncDialog.show();
                UserManager.getInstance().markUserActive();
                break;
            case 4:
                setLoginEnabled(true);
                ToastUtils.showToast("验证码校验失败");
                break;
            default:
                break;
        }
    }

    /**
     * Only failure adds a toast. Any other value is ignored and leaves the loading dialog showing.
     */
    public void onSyncResult(int result) {
        switch (result) {
            // Both dismiss the loading dialog and close the screen.
            case DataSyncManager.SYNC_SUCCESS:
                dismissLoading();
                finishRightOut();
                break;
            case DataSyncManager.SYNC_FAILED:
                ToastUtils.showToast("数据同步失败");
                dismissLoading();
                finishRightOut();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the hint, agreement and privacy text with two clickable, colored, underlined ranges,
     * each opening its document through the router's webview route. The offsets follow the append
     * order; the +1 skips the space after hint1. Example: with hint1 of 4 characters, an agreement
     * label of 6 and a joiner of 1, the agreement span is 5 to 11 and the privacy span runs from
     * 12 to the end.
     */
    private SpannableString buildAgreementText() {
        final String hint1 = getResources().getString(R.string.login_hint1);
        final String userAgreement = getResources().getString(R.string.login_hint_userAgreement);
        final String privacyPolicy = getResources().getString(R.string.login_hint_privacyPolicy);
        final String and = getResources().getString(R.string.login_hint_and);
        StringBuilder hints = new StringBuilder()
                .append(hint1).append(" ").append(userAgreement).append(and).append(privacyPolicy);

        final int agreeStart = hint1.length() + 1;
        final int agreeEnd = agreeStart + userAgreement.length();

        final int priStart = agreeEnd + and.length();
        final int priEnd = hints.length();
        // The random query value is drawn once per call, so every tap on one built text opens the
        // same URL.
        final String agreementUrl = "https://ic.reader.example/reading_online/events/agreement.html" + "?random=" + new Random().nextInt();
        SpannableString ss = new SpannableString(hints);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Router.buildRoute(widget.getContext(), "//webview")
                        .withParam("url", agreementUrl).open();
            }

        }, agreeStart, agreeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String privacyUrl = "https://ic.reader.example/reading_online/events/privacy.html" + "?random=" + new Random().nextInt();
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Router.buildRoute(widget.getContext(), "//webview")
                        .withParam("url", privacyUrl).open();
            }
        }, priStart, priEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text1)), agreeStart, agreeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text1)), priStart, priEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new UnderlineSpan(), agreeStart, agreeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(), priStart, priEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Half opacity marks the disabled state. Every enable or disable of the submit button goes
     * through here, so state and look stay in step.
     */
    private void setLoginEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        float alpha = enabled ? 1.0f : .5f;
        submitButton.setAlpha(alpha);
    }

    /**
     * Switches the shared input from number to code. It records the space-free number, shows a
     * hint built from its last four characters, moves and relabels the button, and empties the
     * input. The substring needs at least four characters, which the 13-character check on the
     * submit button provides in the phone step.
     */
    private void showCodeStep() {
        agreementHint.setVisibility(View.GONE);
        codeHint.setVisibility(View.VISIBLE);
        String phone = phoneInput.getText().toString();
        phoneNumber = phone.replaceAll(" ", "");
        codeHint.setText(buildCodeHint(phone.substring(phone.length() - 4, phone.length())));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) submitButton.getLayoutParams();
        layoutParams.setMargins(DensityUtils.dpToPx(AppUtils.getApplication(), 20f),
                DensityUtils.dpToPx(AppUtils.getApplication(), 61f), DensityUtils.dpToPx(AppUtils.getApplication(), 20f), 0);
        submitButton.setText(getResources().getString(R.string.submit));
        phoneInput.setHint(getResources().getString(R.string.input_verification_code_hint));
        // The input is cleared while phoneMode is still true, so the watcher sees empty text and
        // disables the button; onLoginResult re-enables it right after this returns.
        phoneInput.setText("");
        clearButton.setVisibility(View.GONE);
        hintText.setText(getResources().getString(R.string.login_hint0));

        // The flag must change before hideCaptcha, which picks the captcha flag to clear from
        // phoneMode.
        phoneMode = false;

        hideCaptcha();
    }

    /**
     * Restores the phone hint, labels, margin and stored number. Any shown captcha stays visible,
     * because the only caller shows a captcha next.
     */
    private void showPhoneStep() {
        agreementHint.setVisibility(View.VISIBLE);
        codeHint.setVisibility(View.GONE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) submitButton.getLayoutParams();
        layoutParams.setMargins(0,
                DensityUtils.dpToPx(AppUtils.getApplication(), 81f), 0, 0);
        submitButton.setText(getResources().getString(R.string.get_verification_code));
        phoneInput.setHint(getResources().getString(R.string.input_phone_number_hint));
        // phoneMode is still false here, so the watcher skips formatting and the stored space-free
        // number appears unformatted until it is edited.
        phoneInput.setText(phoneNumber);
        hintText.setText(getResources().getString(R.string.login));

        phoneMode = true;
    }

    /**
     * Runs a 60-second countdown ticking once per second and writes the whole seconds left into
     * the counting text; on finish it swaps the countdown for the resend link. Any running timer
     * is cancelled first, so only one updates the view. Division truncates, so 59,400 ms left
     * shows 59.
     */
    private void startCountdown() {
        countingText.setVisibility(View.VISIBLE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                countingText.setText(String.format(
                        getResources().getString(R.string.login_counting),
                        String.valueOf(millisUntilFinished / 1000)
                ));
            }

            public void onFinish() {
                counting = false;
                countingText.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
        // Set after start and cleared by onFinish, so onDestroy only cancels a timer that is still
        // running.
        counting = true;
    }

    /**
     * Builds the hint3, tail and hint4 text and colors the space before the tail together with the
     * tail. Example: with hint3 of 5 characters and a 4-character tail, the span is 5 to 10.
     */
    private SpannableString buildCodeHint(String tail) {
        final String hint3 = getResources().getString(R.string.login_hint3);
        final String hint4 = getResources().getString(R.string.login_hint4);
        StringBuilder hints = new StringBuilder()
                .append(hint3).append(" ").append(tail).append(" ").append(hint4);
        SpannableString ss = new SpannableString(hints);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)),
                hint3.length(), hint3.length() + 1 + tail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the time spent on the page each time the screen pauses.
        EventReporter.report("stay", new StayPageRecorder("mine",
                getPageStayTime(), getPageRecorder("mine")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            if (counting) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Inflates the captcha layout from its stub on the first call and only re-shows it later,
     * since a ViewStub can be inflated once. It then decodes the image bytes into the view, clears
     * the old answer and pushes the button down: 151 dp in the phone step, 121 dp in the code
     * step. Finally it marks the captcha active for the current step.
     */
    private void showCaptcha(byte[] image) {
        if (captchaStub == null) {
            captchaStub = (ViewStub) findViewById(R.id.vs_captcha_layout);
            captchaLayout = captchaStub.inflate();
            captchaImage = (ImageView) captchaLayout.findViewById(R.id.iv_captcha);
            captchaInput = (EditText) captchaLayout.findViewById(R.id.et_captcha_input);
        } else {
            captchaLayout.setVisibility(View.VISIBLE);
        }
        // decodeByteArray returns null for bytes it cannot decode, which leaves the image view
        // empty.
        Bitmap captchaBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        this.captchaImage.setImageBitmap(captchaBitmap);
        captchaInput.setText("");
        float offset = phoneMode ? 151f : 121f;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.submitButton.getLayoutParams();
        layoutParams.setMargins(0,
                DensityUtils.dpToPx(AppUtils.getApplication(), offset), 0, 0);
        if (phoneMode) {
            captchaForPhone = true;
        } else {
            captchaForCode = true;
        }
    }

    /**
     * Does nothing before the first captcha has been inflated. Otherwise it hides the captcha and
     * clears the flag for the current step only.
     */
    private void hideCaptcha() {
        if (captchaLayout != null) {
            captchaLayout.setVisibility(View.GONE);
            if (phoneMode) {
                captchaForPhone = false;
            } else {
                captchaForCode = false;
            }
        }
    }

    /**
     * Creates a new dialog on each call and replaces the stored reference, which dismissLoading
     * later uses; back can cancel it.
     */
    private void showLoading(String hint) {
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
     * The dialog cannot be cancelled by back or an outside touch, so the flow always ends in
     * onConfirm or onCancel.
     */
    private Dialog buildSyncDialog() {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
        builder.setTitle("同步确认");
        builder.setMessage("是否同步数据至您的账号？");
        builder.setConfirmText("确认");
        builder.setCancelText("取消");
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setDialogListener(this);
        return builder.create();
    }

    /**
     * Shows progress, broadcasts the choice to sync, then has the presenter confirm and start the
     * local and remote sync. onSyncResult later closes the loading dialog and the screen.
     */
    @Override
    public void onConfirm() {
        showLoading("同步中...");
        AppUtils.sendLocalBroadcast(new Intent("action_reading_data_sync_option")
                .putExtra("key_is_sync", true));
        presenter.confirmSync();
        presenter.syncLocalData();
        presenter.syncRemoteData();
    }

    /**
     * Declining tells the presenter, broadcasts the negative choice and leaves without waiting for
     * any sync result.
     */
    @Override
    public void onCancel() {
        presenter.cancelSync();
        AppUtils.sendLocalBroadcast(new Intent("action_reading_data_sync_option")
                .putExtra("key_is_sync", false));
        finishRightOut();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.bytedance.read.pages.mine.LoginActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
