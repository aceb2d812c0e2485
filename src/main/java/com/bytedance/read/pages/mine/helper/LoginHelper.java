/*
 * Routes a screen's sign-in requests to UserManager, the account SDK and the WeChat platform, and
 * reports every outcome through onResult on the main thread: the code sign-in through observeOn,
 * the SMS request through ThreadUtils.runOnMain. onResult and getActivity are the hooks a subclass
 * overrides to send results to another screen and to supply its own activity, as LoginPresenter
 * does.
 */
package com.bytedance.read.pages.mine.helper;

import android.app.Activity;
import android.util.Base64;

import com.bytedance.read.app.AppConfig;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.base.utils.ThreadUtils;
import com.bytedance.read.pages.mine.LoginFragment;
import com.bytedance.read.user.UserManager;
import com.bytedance.sdk.account.platform.a.b;
import com.bytedance.sdk.account.platform.registry.PlatformRegistry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Sign-in with a code sent by SMS (account SDK) and with WeChat, for LoginFragment. Results reach
 * the screen on the main thread as (code, hint, captcha image): 0 code sent, 1 sending failed,
 * 2 captcha to send, 3 signed in, 4 code refused, 5 captcha to sign in.
 */
public class LoginHelper {
    private final LoginFragment fragment;

    /**
     * A subclass that passes null here must override both onResult and getActivity, since both
     * defaults use fragment.
     */
    public LoginHelper(LoginFragment fragment) {
        this.fragment = fragment;
        // Runs on every construction, with the application and the configured WeChat app id.
        b.register(AppUtils.getApplication(), AppConfig.getInstance().getWxAppId());
    }

    protected void onResult(int code, String hint, byte[] captcha) {
        fragment.onLoginCallback(code, hint, captcha);
    }

    protected Activity getActivity() {
        return fragment.getActivity();
    }

    /**
     * captcha and code arrive in the reverse of loginWithCode's order, which takes the code before
     * the captcha.
     */
    public void login(String phone, String captcha, String code) {
        UserManager.getInstance().loginWithCode(phone, code, captcha)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserManager.LoginResult>() {
                    @Override
                    public void accept(UserManager.LoginResult result) {
                        // An empty result means signed in; otherwise the result carries the
                        // captcha image, reported with code 5.
                        if (result.isEmpty()) {
                            onResult(3, null, null);
                        } else {
                            // The SDK asks for an image captcha, given as Base64 text.
                            onResult(5, null, Base64.decode(result.message, Base64.DEFAULT));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger2.info("登录失败：%1s", throwable);
                        onResult(4, throwable.getMessage(), null);
                    }
                });
    }

    public void requestVerificationCode(String phone, String captcha) {
        com.bytedance.sdk.account.b.d.a(AppUtils.getApplication()).sendCode(phone, captcha,
                new com.bytedance.sdk.account.api.a.a<com.bytedance.sdk.account.api.a.c>() {
                    @Override
                    public void a(final com.bytedance.sdk.account.api.a.c result) {
                        ThreadUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // When result.a is true the code is 0 with no hint; otherwise it
                                // is 1, with result.c as the hint.
                                onResult(result.a ? 0 : 1, result.a ? null : result.c, null);
                            }
                        });
                    }
                });
    }

    public boolean isWechatInstalled() {
        return PlatformRegistry.getPlatform(b.class).isInstalled();
    }

    /** Asks WeChat for an auth code; its answer comes to WXEntryActivity. */
    public void wechatLogin() {
        PlatformRegistry.getPlatform(b.class).authorize(getActivity(), AppConfig.getInstance().getWxAppId(), "snsapi_userinfo");
    }

    /** "13800138000" becomes "138 0013 8000": groups of 3, 4 and 4 digits. */
    public String formatPhoneNumber(String text) {
        // Only spaces are removed, so other characters stay and count as positions: "138-0013"
        // becomes "138 -001 3".
        String digits = text.replaceAll(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Spaces go only before the fourth and eighth characters, so a longer input keeps its
            // tail in the last group: "123456789012" gives "123 4567 89012".
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        return formatted.toString();
    }
}
